/* Stand-in for the maker's desktop common plug-in (com.bralatro.jumpdesktop.common.utils): CRC32
 * checksums of jumplet files. null when a file cannot be read. */
package com.bralatro.jumpdesktop.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CRCUtils {
	/** CRC of the file's bytes. */
	public static CRC32 computeCRC(File file) {
		try {
			CRC32 crc = new CRC32();
			crc.update(Files.readAllBytes(file.toPath()));
			return crc;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * CRC of a jumplet manifest (.tacx) and the two flags. The manifest stores hashes of itself on
	 * its root element, so the root's attributes whose name contains "hash" are left out (the
	 * files' hashes count), and so are white space and formatting: the CRC covers names,
	 * attribute values and trimmed texts in document order.
	 */
	public static CRC32 computeTacxCRC(File tacx, boolean turnOnByDefault, boolean preSourceExecute) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(tacx).getDocumentElement();
			CRC32 crc = new CRC32();
			add(crc, root);
			add(crc, "turnOnByDefault=" + turnOnByDefault + ";preSourceExecute=" + preSourceExecute);
			return crc;
		}
		catch (Exception e) {
			return null;
		}
	}

	private static void add(CRC32 crc, Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
			add(crc, "<" + name);
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node a = attributes.item(i);
				boolean ownHash = isHash(a.getNodeName()) && node == node.getOwnerDocument().getDocumentElement();
				if (!ownHash && !a.getNodeName().startsWith("xmlns")) {
					add(crc, a.getNodeName() + "=" + a.getNodeValue());
				}
			}
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				add(crc, child);
			}
			add(crc, ">");
		}
		else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			String text = node.getNodeValue().trim();
			if (text.length() > 0) {
				add(crc, text);
			}
		}
	}

	private static boolean isHash(String name) {
		return name.toLowerCase().contains("hash");
	}

	private static void add(CRC32 crc, String s) {
		crc.update(s.getBytes(StandardCharsets.UTF_8));
		crc.update(0);
	}
}
