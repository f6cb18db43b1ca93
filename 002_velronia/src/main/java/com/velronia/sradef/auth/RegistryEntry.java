/*
 * Holds the state of one named entry: its creation time, a last-touched time, a label and six
 * flags. Every mutator except markClosed refreshes lastTouched before changing state. The flags
 * can be set but never cleared. Times are epoch milliseconds, and the *Text getters format them
 * through FileUtils2.
 */
package com.velronia.sradef.auth;

import com.velronia.util.FileUtils2;

public class RegistryEntry {

	private String	name;
	private long	created;
	private long	lastTouched;
	private boolean	closed;
	private boolean	sent;
	private boolean	aborted;
	private boolean	done;
	private boolean	expired;
	private boolean	flagged;

	private String	label;

	public RegistryEntry( String name ) {
		this.name 		= name;
		this.created	= System.currentTimeMillis();
		// Runs after created is set, so a new entry's lastTouched equals created or is slightly
		// later.
		touch();
	}

	private void touch() {
		lastTouched = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		touch();
		this.name = name;
	}

	public long getCreated() {
		return created;
	}

	public String getCreatedText() {
		return FileUtils2.formatTime( created );
	}

	public long getTouched() {
		return lastTouched;
	}

	public String getTouchedText() {
		return FileUtils2.formatTime( lastTouched );
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Unlike the other mutators this does not call touch, so closing an entry leaves the touched
	 * time unchanged.
	 */
	public void markClosed() {
		this.closed = true;
	}

	public boolean isSent() {
		return sent;
	}

	public void markSent() {
		touch();
		this.sent = true;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void markAborted() {
		touch();
		this.aborted = true;
	}

	public boolean isDone() {
		return done;
	}

	public void markDone() {
		touch();
		this.done = true;
	}

	public boolean isExpired() {
		return expired;
	}

	public void markExpired() {
		touch();
		this.expired = true;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void markFlagged() {
		touch();
		this.flagged = true;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel( String label ) {
		touch();
		this.label = label;
	}
}
