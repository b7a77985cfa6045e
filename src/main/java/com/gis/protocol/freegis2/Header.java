/*
 * Requests fill it with setters and answers through Gson; GISProtocol reads serviceName to pick
 * the class an answer's body is parsed into.
 */
package com.gis.protocol.freegis2;

/** Header of a map server request or answer. */
public class Header {
	private String key;
	private FormatType format;
	private ServiceName serviceName;

	public void setKey(String key) { this.key = key; }
	public void setFormat(FormatType format) { this.format = format; }
	public void setServiceName(ServiceName serviceName) { this.serviceName = serviceName; }
	public ServiceName getServiceName() { return serviceName; }
}
