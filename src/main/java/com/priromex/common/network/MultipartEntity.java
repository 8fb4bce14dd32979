/*
 * Each add call appends one finished part to an in-memory buffer; the closing boundary is added
 * only when the body is read, through content(). Every read rebuilds the bytes, so the length, the
 * stream and the written body always agree and the entity can be sent again. All parts must be
 * added before sending, because a later part changes the length.
 */
package com.priromex.common.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data body: text parts (UTF-8) and image parts, written as they are added.
 */
public class MultipartEntity extends AbstractHttpEntity {
	/**
	 * Varies with the time the entity is made; the constructor puts it into the Content-Type once.
	 */
	private final String boundary = "----DoitBoundary" + Long.toHexString(System.currentTimeMillis());
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, String value) {
		writePart("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n", bytes(value == null ? "" : value));
	}

	/**
	 * imageType is a MIME type such as "image/png", or an extension such as "png"; null means
	 * image/jpeg.
	 */
	public void addImagePart(String key, byte[] data, String imageType) {
		String type = imageType == null ? "image/jpeg"
				: imageType.indexOf('/') < 0 ? "image/" + imageType : imageType;
		writePart("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"upload."
				+ type.substring(type.indexOf('/') + 1) + "\"\r\n"
				+ "Content-Type: " + type + "\r\n", data);
	}

	private void writePart(String headers, byte[] body) {
		try {
			// For addPart("a", "b") this writes the boundary line, the two header lines and a
			// blank line, then b and a CRLF.
			parts.write(bytes("--" + boundary + "\r\n" + headers + "\r\n"));
			parts.write(body);
			parts.write(bytes("\r\n"));
		} catch (IOException e) {
			// ByteArrayOutputStream inherits the IOException that OutputStream.write(byte[])
			// declares; wrapping it lets the add methods go without a throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] content() {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] p = parts.toByteArray();
		all.write(p, 0, p.length);
		byte[] end = bytes("--" + boundary + "--\r\n");
		all.write(end, 0, end.length);
		return all.toByteArray();
	}

	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		return content().length;
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(content());
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(content());
		out.flush();
	}

	public boolean isStreaming() {
		return false;
	}
}
