/*
 * Camel processor for a file exchange that came from an SFTP or FTP endpoint. It logs the
 * exchange's exception and asks the "GetArchiveDirectory" flow for a local archive directory,
 * keyed by the "InputTransportCode" header and the transport type. It then parses user, host, port
 * and remote path out of the endpoint URI and connects over SFTP with JSch using the endpoint's
 * password. It downloads the file into the archive directory and deletes the remote copy with
 * timed retries. The looked-up flow is cached in a static field shared by all instances.
 */
package com.fentania.volante.services.camel.processors;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.logger.ComposeLogMessageOnExchange;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class MoveFileToErrorDirectoryProcessor implements Processor {

	/**
	 * Filled on first use by getMessageFlow and reused afterwards; there is no locking, so
	 * concurrent first calls may each perform the lookup.
	 */
	static MessageFlow messageFlow;
	final static Logger logger = LogManager.getLogger("volante.runtime.MoveFileToErrorDirectoryProcessor");

	public static MessageFlow getMessageFlow() throws NamingException {
		if(messageFlow == null){
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("GetArchiveDirectory");
		}
		return messageFlow;
	}

	/**
	 * Returns the flow's first output cast to String. TransformException, NamingException,
	 * RemoteException and IOException are logged or printed, and "" is returned in those cases.
	 * Other runtime exceptions, such as a failed cast, propagate to process.
	 */
	public static String GetArchive(String transportCode, String transportType) {
		MessageFlow messageFlow;
		String archiveDir = "";
		try {

			messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();

			Object[] messageFlowArgs = { transportCode, transportType };
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
			archiveDir = (String) output[0];

		} catch (TransformException e) {
			logger.error(e.toXMLString());
		}

		catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return archiveDir;

	}

	public void process(Exchange exchange) throws Exception {

		ComposeLogMessageOnExchange logObject = new ComposeLogMessageOnExchange();
		logObject.composeExchangeException(exchange);

		Endpoint fromEndpoint = exchange.getFromEndpoint();
		String fullEndpointUri = fromEndpoint.getEndpointUri();
		String endpointUri = "";
		String transportType = "";

		// "sftp" must be tested before "ftp" because "sftp" contains "ftp". If neither matches,
		// endpointUri stays empty and the substring calls in GetCredentialsforSFTP throw
		// StringIndexOutOfBoundsException.
		if (fullEndpointUri.contains("sftp")) {
			transportType = "SFTP";
			endpointUri = fullEndpointUri.replace("sftp://", "");
		} else if (fullEndpointUri.contains("ftp")) {
			transportType = "FTP";
			endpointUri = fullEndpointUri.replace("ftp://", "");
		}
		String password = (String) fromEndpoint.getEndpointConfiguration().getParameter("password");

		String transportCode = (String) exchange.getMessage().getHeader("InputTransportCode");
		String fileName = (String) exchange.getMessage().getHeader("CamelFileName");
		String archiveDir = GetArchive(transportCode, transportType);

		logger.trace("TRACE : ArchiveDirectory for " + transportCode + "  " + archiveDir);
		GetCredentialsforSFTP(endpointUri, fileName, archiveDir, password);

	}

	/**
	 * Expects "user@host[:port]/path?query" with the scheme already removed. For example,
	 * "user@host:2222/in/dir?x=1" gives uname "user", host "host", port 2222 and path "in/dir".
	 * Without a colon the port stays 22. The '@', '/' and '?' must all be present and in that
	 * order, or a substring call throws.
	 */
	public void GetCredentialsforSFTP(String endpointUri, String fileName, String archiveDir, String password) {

		int indexOfSlash, indexOfAt, indexOfQuery, indexOfPort, port;
		indexOfSlash = endpointUri.indexOf('/');
		indexOfAt = endpointUri.indexOf('@');
		indexOfQuery = endpointUri.indexOf('?');
		indexOfPort = endpointUri.indexOf(':');
		port = 22;

		String uname, host, path, hostAndPort;
		path = endpointUri.substring(indexOfSlash + 1, indexOfQuery);
		uname = endpointUri.substring(0, indexOfAt);
		hostAndPort = endpointUri.substring(indexOfAt + 1, indexOfSlash);

		if (hostAndPort.contains(":")) {
			host = endpointUri.substring(indexOfAt + 1, indexOfPort);
			port = Integer.parseInt(endpointUri.substring(indexOfPort + 1, indexOfSlash));
		} else {
			host = endpointUri.substring(indexOfAt + 1, indexOfSlash);
		}
		logger.trace("HOST " + host);
		logger.trace("Port " + port);
		logger.trace("Filename " + fileName);

		CopyAndDeleteFileFromSFTPToLocal(uname, password, path, host, port, archiveDir, fileName);
	}

	/**
	 * Opens a session and an SFTP channel, changes to the remote path, copies fileName into
	 * archiveDir, then deletes the remote file. Every exception is caught and logged, so the
	 * caller is never told of a failure.
	 */
	public void CopyAndDeleteFileFromSFTPToLocal(String uname, final String password, String path, String host,
			int port, String archiveDir, String fileName) {

		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;

		logger.trace("TRACE : Preparing the host information for sftp.");

		final com.jcraft.jsch.Logger jschDebug = new com.jcraft.jsch.Logger() {

			@Override
			public void log(int level, String message) {
				logger.trace("jsch log -- > " + message + " : " + level);
			}

			@Override
			public boolean isEnabled(int level) {
				return true; // output all messages
			}
		};

		try {
			logger.trace("JSCH **");

			JSch jsch = new JSch();
			jsch.setLogger(jschDebug);
			// The server's host key must be in the known-hosts file (setting volpay.sftp.knownhosts).
			jsch.setKnownHosts(System.getProperty("volpay.sftp.knownhosts", "~/.ssh/known_hosts"));
			session = jsch.getSession(uname, host, port);
			session.setPassword(password);

			java.util.Properties config = new java.util.Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			logger.trace("TRACE : SFTP Host connected.");

			channel = session.openChannel("sftp");
			channel.connect();
			logger.trace("TRACE : SFTP Channel opened and connected.");
			channelSftp = (ChannelSftp) channel;
			logger.trace("TRACE : File transferred successfully to host.");

			logger.trace("SFTP PATH " + path);

			// The path had its leading slash stripped during parsing, so this is a relative change
			// of directory from the session's starting directory.
			channelSftp.cd(path);
			logger.trace("TRACE : Change directory to path " + path);
			// The archive directory is created when missing; the result of mkdirs is not checked
			// before get writes the file into it.
			File f = new File(archiveDir);
			if (f.isDirectory()) {
				channelSftp.get(fileName, archiveDir);
			} else {
				f.mkdirs();
				channelSftp.get(fileName, archiveDir);
			}
			logger.info("INFO : File copied from path to archive directory ");

			// retryCount is the current attempt number and rises only on failure, so the loop
			// stops after 200 failed attempts. Every attempt waits 100 ms. After the 15th, 30th,
			// ... 195th failure it also waits stepCount seconds, where stepCount starts at 0 and
			// rises by one each step. Two hundred failures therefore add 0+1+...+12 = 78 s on top
			// of 20 s of per-try waits.
			int retryCount = 1;
			int retriesPerStep = 15;
			int stepCount = 0;
			int delayPerTry = 100;
			int delayPerStep = 1000;
			int limitOfRetries = 200;
			int aggregatedDelayPerStep = 0;
			boolean isFileDeleted = false;
			String fileToDelete = fileName;

			logger.trace("TRACE : Attempting to delete file: " + ESAPI.encoder().encodeForHTML(fileToDelete));

			while (!isFileDeleted && retryCount <= limitOfRetries) {

				aggregatedDelayPerStep = 0;
				try {
					channelSftp.rm(fileToDelete);
					logger.info(
							"INFO : File '" + ESAPI.encoder().encodeForHTML(fileToDelete) + "' deleted successfully.");
					isFileDeleted = true;
				} catch (SftpException e) {
					logger.warn("WARN : Unable to delete file '" + ESAPI.encoder().encodeForHTML(fileToDelete)
							+ "'. Tries: " + retryCount, e);
					retryCount++;
				} finally {
					// The step wait also fires on a first-attempt success, because (1 - 1) % 15 ==
					// 0; it sleeps 0 ms then and moves stepCount to 1.
					if ((retryCount - 1) % retriesPerStep == 0) {
						aggregatedDelayPerStep += delayPerStep * (stepCount++);
						logger.trace("TRACE : Waiting " + (aggregatedDelayPerStep / 1000) + " seconds");
						Thread.sleep(aggregatedDelayPerStep);
					}
					Thread.sleep(delayPerTry);
				}
			}

			if (isFileDeleted) {
				logger.info("INFO : File '" + ESAPI.encoder().encodeForHTML(fileToDelete)
						+ "' deleted from path. Tries: " + retryCount);
			} else {
				logger.info("INFO : Unable to delete file '" + ESAPI.encoder().encodeForHTML(fileToDelete) + "' after "
						+ retryCount + " tries.");
			}

		} catch (Exception ex) {
			logger.error("ERROR : Exception found while transfer the response.", ex);
			return;
		} finally {
			// Cleanup goes from innermost to outermost: exit the SFTP channel, disconnect the
			// channel, then the session. Each step is guarded because a failure may leave later
			// objects null.
			if (channelSftp != null) {
				channelSftp.exit();
				logger.trace("TRACE : sftp Channel exited.");
			}
			if (channel != null) {
				channel.disconnect();
				logger.trace("TRACE : Channel disconnected.");
			}
			if (session != null) {
				session.disconnect();
				logger.trace("TRACE :Host Session disconnected.");
			}
		}
	}

}
