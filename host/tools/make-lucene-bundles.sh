#!/bin/bash
# Wraps Maven Central's Lucene jars (mvn-bundles/lucene-*.jar, no OSGi manifest) as bundles under the names
# org.eclipse.help.base requires, the way Eclipse Orbit packages them (org.apache.lucene.core, ...): each
# exports its packages, and the analyzers require the bundles they build on.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 - mvn-bundles/lucene-*.jar <<'PY'
import re, sys, zipfile
needs = {"core": "", "analyzers-common": "org.apache.lucene.core",
         "analyzers-smartcn": "org.apache.lucene.core,org.apache.lucene.analyzers-common"}
def wrap(line):
    return "\r\n ".join([line[:72]] + [line[i:i + 71] for i in range(72, len(line), 71)]) + "\r\n"
for path in sys.argv[1:]:
    name, ver = re.search(r"lucene-(.+)-([0-9.]+)\.jar$", path).groups()
    src = zipfile.ZipFile(path)
    pkgs = sorted({n.rsplit("/", 1)[0].replace("/", ".") for n in src.namelist()
                   if n.endswith(".class") and not n.startswith("META-INF/")})
    mf = src.read("META-INF/MANIFEST.MF").decode().rstrip("\r\n") + "\r\n"
    mf += "Bundle-ManifestVersion: 2\r\nBundle-SymbolicName: org.apache.lucene.%s\r\nBundle-Version: %s\r\n" % (name, ver)
    mf += wrap("Export-Package: " + ",".join("%s;version=%s" % (p, ver) for p in pkgs))
    if needs[name]:
        mf += wrap("Require-Bundle: " + needs[name])
    dst = zipfile.ZipFile("plugins/org.apache.lucene.%s_%s.jar" % (name, ver), "w", zipfile.ZIP_DEFLATED)
    for item in src.infolist():
        dst.writestr(item, (mf + "\r\n").encode() if item.filename == "META-INF/MANIFEST.MF" else src.read(item))
    dst.close()
    print("wrote plugins/org.apache.lucene.%s_%s.jar" % (name, ver))
PY
