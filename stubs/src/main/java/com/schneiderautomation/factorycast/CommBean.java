/*
 * Stand-in for the PLC comm library's bean: connects to the stand-in PLC, polls the registered
 * monitors at the polling delay while started, and gives the namespace and the server.
 */
package com.schneiderautomation.factorycast;

import com.schneiderautomation.namespace.VarLookupInterface;

import java.net.InetAddress;

public class CommBean
{
	private final Server server = new Server();
	private final Adaptor adaptor = new Adaptor();
	private volatile int pollingDelay = 200;
	private Thread poller;

	/**
	 * @throws Exception when the host does not resolve
	 */
	public void connect(String host, boolean keepAlive) throws Exception
	{
		server.setConnected(false);
		InetAddress.getByName(host);
		server.setConnected(true);
	}

	public void disconnect()
	{
		stop();
		server.setConnected(false);
	}

	public Server getServer()
	{
		return server;
	}

	public VarLookupInterface getVarLookup()
	{
		return StandInPlc.get().getNameSpace();
	}

	public Adaptor getAdaptor()
	{
		return adaptor;
	}

	public void setPollingDelay(int delay)
	{
		pollingDelay = delay;
	}

	/**
	 * Polls while not connected too: each monitor then reports the lost connection in its status.
	 */
	public synchronized void start()
	{
		if (poller != null)
			return;
		poller = new Thread(() -> {
			try
			{
				for (;;)
				{
					adaptor.poll(server);
					Thread.sleep(pollingDelay);
				}
			}
			catch (InterruptedException e)
			{
				// interrupted by stop
			}
		}, "CommBean poller");
		poller.start();
	}

	public synchronized void stop()
	{
		if (poller == null)
			return;
		poller.interrupt();
		try
		{
			poller.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		poller = null;
	}
}
