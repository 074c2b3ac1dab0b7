/*
 * Unchecked exception that createProtocol throws when the schema is anything but http.
 */
package cn.melnodex.child.story.download;

/** 协议找不到抛出的异常 */
@SuppressWarnings("serial")
public class UnknownSchemaException extends RuntimeException {

	public UnknownSchemaException() {
	}

	public UnknownSchemaException(String detailMessage) {
		super(detailMessage);
	}
}
