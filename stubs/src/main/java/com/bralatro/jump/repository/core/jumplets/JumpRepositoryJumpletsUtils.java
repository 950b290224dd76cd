/* Stand-in for the maker's repository plug-in (com.bralatro.jump.repository): packs a jumplet folder for the repository and unpacks it again. */
package com.bralatro.jump.repository.core.jumplets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class JumpRepositoryJumpletsUtils {

	/** Zips every file under the jumplet's root folder, with paths relative to it. */
	public static byte[] zipTransformData(String jumpletId, String revision, String rootPath) throws IOException {
		File root = new File(rootPath);
		if (!root.isDirectory())
			throw new IOException("Jumplet " + jumpletId + " revision " + revision + ": no folder " + rootPath);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String base = root.getAbsolutePath();
			for (File f : FileUtils.listFiles(root, null, true)) {
				String name = f.getAbsolutePath().substring(base.length() + 1).replace(File.separatorChar, '/');
				zip.putNextEntry(new ZipEntry(name));
				FileUtils.copyFile(f, zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** Unzips a jumplet's files into the folder, replacing files of the same name. */
	public static void unzipTransformData(String jumpletId, String targetPath, byte[] data) throws IOException {
		if (data == null)
			throw new IOException("No data for jumplet " + jumpletId);
		File target = new File(targetPath).getCanonicalFile();
		target.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				File f = new File(target, e.getName()).getCanonicalFile();
				if (!f.getPath().startsWith(target.getPath() + File.separator))
					throw new IOException("Bad entry " + e.getName() + " in jumplet " + jumpletId);
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					IOUtils.copy(zip, out);
				}
			}
		}
	}
}
