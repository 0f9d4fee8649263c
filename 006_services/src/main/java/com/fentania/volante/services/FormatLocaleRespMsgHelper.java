package com.fentania.volante.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Matching helpers of FormatLocaleResponseMessage and AchVolPayRestErrorHandler, and the copy of
 * the report images into the report work folder.
 */
public class FormatLocaleRespMsgHelper {

	// images the reports draw, shipped in the class path under achreport/
	static final String[] reportImages = { "logo.png" };

	public FormatLocaleRespMsgHelper() {
	}

	/**
	 * True when the text ends with one of the values, e.g. a request URI with one of the last path
	 * parts "/read" or "/delete".
	 */
	public boolean firstLast(String text, String[] values) {
		for (String value : values) {
			if (text.endsWith(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the text is one of the values: the same word (an HTTP method, a full URI) or a URI
	 * that ends with the listed REST path (e.g. "/v2/users").
	 */
	public boolean In(String text, String[] values) {
		for (String value : values) {
			if (text.equals(value) || text.endsWith(value)) {
				return true;
			}
		}
		return false;
	}

	/** True when one of the values occurs anywhere in the text, e.g. a word in the request XML. */
	public boolean firstFind(String text, String[] values) {
		for (String value : values) {
			if (text.indexOf(value) != -1) {
				return true;
			}
		}
		return false;
	}

	/** Copies the report images into the report work folder (system property achReportWorkDir). */
	public void writeImgToRptWork() throws IOException {
		File dir = new File(System.getProperty("achReportWorkDir"));
		for (String name : reportImages) {
			try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("achreport/" + name)) {
				if (in == null) {
					throw new IOException("Report image achreport/" + name + " is not in the class path");
				}
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
