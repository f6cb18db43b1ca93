package com.velronia.pool;

import com.velronia.perflog.PerfLog;

import java.sql.Connection;
import java.util.Enumeration;

/**
 * Periodically reports and releases connections that have been borrowed for too long.
 */
class LeakChecker implements Runnable {
	final ConnectionPool pool;

	LeakChecker(ConnectionPool pool) {
		this.pool = pool;
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(2 * 60 * 1000); // two minutes
			} catch (InterruptedException e) {
				;//
			}

			Connection con = null;
			for (Enumeration<Connection> e = (Enumeration<Connection>) pool.leases.keys(); e.hasMoreElements();) {

				// get the connection
				con = e.nextElement();
				Lease l = (Lease) pool.leases.get(con);
				if (l.state == Lease.RETURNED) // if already returned, skip it
					continue;

				// if the connection has been borrowed for a long time, report it
				if (l.borrowedAt < System.currentTimeMillis() - ConnectionPool.idleTimeout * 2) {
					PerfLog.logAt(40000, unnamed.StringDecoder.decode(""),
							unnamed.StringDecoder.decode("") + (l.owner == null ? unnamed.StringDecoder.decode("") : l.owner)
							+ unnamed.StringDecoder.decode("") + l.stackTrace);
				}

				// under the same condition, release it back to the pool
				if (l.borrowedAt < System.currentTimeMillis() - ConnectionPool.idleTimeout * 2) {
					PerfLog.logAt(30000, unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
					pool.releaseConnection(con);
				}
			}
		}
	}
}
