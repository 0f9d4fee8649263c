/* Stand-in for the flow runtime's raw message over a file. */
package com.tplus.transform.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileInputSource extends AbstractRawMessage {
	private final File file;

	public FileInputSource(String path) throws IOException {
		this(new File(path));
	}

	public FileInputSource(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public byte[] getAsBytes() throws TransformException {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new TransformException("Cannot read " + file, e);
		}
	}
}
