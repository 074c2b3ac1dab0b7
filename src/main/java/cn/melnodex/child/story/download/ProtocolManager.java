/*
 * Lazily creates one shared ProtocolManager that holds a ProxyProvider, and turns a schema name
 * into a Downloader. createProtocol works only after setSensor has been called on getInstance();
 * otherwise it throws DownloadException. Only "http", in any letter case, yields a downloader, and
 * any other non-empty schema raises UnknownSchemaException.
 */
package cn.melnodex.child.story.download;

public class ProtocolManager {

	private static ProtocolManager instance = null;
	private ProxyProvider sensor = null;
	private ProtocolManager() {
	}

	public static Downloader createProtocol(String schema) {

		if (schema == null || schema.length() == 0) {
			throw new IllegalArgumentException("no specify schema");
		}

		
		ProxyProvider sensor = ProtocolManager.getInstance().getSensor();
		if (sensor == null) {
			throw new DownloadException("context lack of network sensor");
		}

		if (schema.equalsIgnoreCase("http")) {
			return new HttpDownloader(instance);
		}

		throw new UnknownSchemaException("unknown schema: " + schema);
	}

	/**
	 * Synchronized, so two threads making the first call at once still share one instance.
	 */
	public static synchronized ProtocolManager getInstance() {
		if (instance == null) {
			instance = new ProtocolManager();
		}
		return instance;
	}

	public ProxyProvider getSensor() {
		return sensor;
	}

	public void setSensor(ProxyProvider sensor) {
		this.sensor = sensor;
	}

}
