#!/bin/bash
# install.sh — installs the host on a fresh Debian 12 machine (run as root): Debian's Eclipse 4.26
# (2022-12) packages, the X/GTK runtime, Xvfb and tools, then the bundles Debian lacks from Maven
# Central (maven/pom.xml), and assembles host/plugins. Idempotent.
set -euo pipefail
H=$(cd "$(dirname "$0")" && pwd)
export DEBIAN_FRONTEND=noninteractive
case $(dpkg --print-architecture) in amd64) SWT_ARCH=x86_64;; arm64) SWT_ARCH=aarch64;; *) echo "unsupported arch" >&2; exit 1;; esac

apt-get update -qq
apt-get install -y -q --no-install-recommends \
  $(cat "$H/apt-packages.txt") \
  openjdk-17-jdk-headless maven libgtk-3-0 xvfb x11-utils xdotool imagemagick fonts-dejavu-core unzip zip python3 >/dev/null

rm -rf "$H/mvn-bundles"
mvn -q -B -f "$H/maven/pom.xml" -Dswt.arch=$SWT_ARCH dependency:copy-dependencies \
    -DexcludeTransitive=true -DoutputDirectory="$H/mvn-bundles"

"$H/tools/assemble.sh"
