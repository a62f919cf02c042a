/*
 * Runs downloads on a single lazily started background thread fed by a static queue. download adds
 * a job and wakes the worker, and run takes jobs in arrival order, waiting when the queue is
 * empty. process serves each job from the file cache when it names a cache entry; otherwise it
 * fetches the URL, caches the bytes and reports to the job. All state is static, so every caller
 * shares one queue and one worker, and terminate stops new jobs and ends the loop at its next
 * check.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public class YCNetworkDownloader extends Thread 
{
	
	protected static boolean started = false;
	protected static boolean terminate = false;

	protected static Vector queue = new Vector();

	public static boolean terminated()
	{
		return terminate;
	}

	public static void terminate()
	{
		terminate = true;
	}

	public static void download(IDownloadable job)
	{
		// Jobs are ignored after terminate(); the first accepted call starts the worker.
		if( terminated()) return;
		if( !started )
		{
			new YCNetworkDownloader().start();
			started = true;
		}
		synchronized( queue )
		{
			queue.addElement( job );
			queue.notify();
		}
	}

	public void run()
	{
		while ( !terminated() )
		{
			IDownloadable job = null;
			synchronized( queue )
			{
				// Only one job is taken per pass; after wait returns, the loop checks the flag
				// again before looking at the queue.
				if( queue.size() > 0 )
				{
					job = (IDownloadable) queue.elementAt(0);
					queue.removeElementAt( 0 );
				}
				else
				{
					try {
						queue.wait();
					} catch( Exception ex ) {}
				}
			}
			if( job != null )
			{
				YCGameService.self.debug( "dl " + job.getCacheName() + " from " + job.getUrl() );
				process( job );
			}
		}
	}

	protected void process(IDownloadable job)
	{
		byte[] data = null;
		String result = null;

		// see if this job requires caching and if this data is available
		// in the cache
		if( job.getCacheName() != null )
		{
			data = YCGameService.filesystem.getBytes( job.getCacheName() );
		}

		if( data == null )
		{
			DataInputStream dis		= null;
			ContentConnection conn	= null;
			ByteArrayOutputStream b = null;
			try
			{
				conn = (ContentConnection) Connector.open(job.getUrl());

				dis = conn.openDataInputStream();
				long len = conn.getLength();

				// With a known length exactly that many bytes are read; a shorter stream throws
				// EOFException, so data stays null and the job gets the failure result.
				if ( len != -1 )
				{
					b = new ByteArrayOutputStream();
					long remaining = len;
					int ch;
					while( remaining > 0 && (ch = dis.read()) != -1 )
					{
						b.write( ch );
						remaining--;
					}
					if( remaining != 0 )
					{
						throw new EOFException();
					}
					data = b.toByteArray();
					b.close();
				}
				else
				{
					b = new ByteArrayOutputStream();
					int ch;
					while ((ch = dis.read()) != -1)
					{
						b.write(ch);
					}
					data = b.toByteArray();
					b.close();
				}
			}
			catch( Exception ex )
			{
				result = "Excpt "+ex.getClass().getName() + ": " +  ex.getMessage();
			}
			finally
			{
				try {
					if( dis != null ) dis.close();
					if( b != null ) b.close();
					if( conn != null ) conn.close();
				}
				catch( Exception ex ) {}

				// the outcome is decided by whether any data was received
				if( data == null )
				{
					result = "Failed (ok but 0 bytes)";
				}
				else
				{
					result = "Ok(downloaded)";
					if( job.getCacheName() != null )
					{
						YCGameService.filesystem.saveBytes( job.getCacheName(), data );
					}
				}
			}
		}
		else
		{
			result = "Ok(from cache)";
		}

		// Runs on the worker thread, with null data on failure.
		job.onDownloadComplete( data, result );
    }
}
