package com.velronia.progress;

/**
 * Progress of one named item tracked by {@link ProgressTracker}.
 */
class ProgressItem {
	String name;
	int current;
	int total;
}
