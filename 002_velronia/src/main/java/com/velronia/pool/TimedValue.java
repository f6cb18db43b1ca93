package com.velronia.pool;

/**
 * Wrap an object and record the time at which its value
 * was set.
 */
public class TimedValue implements Comparable<TimedValue> {
    public Object value;

    /**
	 * Marker flag for this value.
	 */
	public boolean marked;

	/**
	 * Time at which the value was last set.
	 */
	public long timestamp;

	/**
	 * Set the value of this object and update its timestamp.
	 * @param value new object value
	 */
	public void setValue(Object value) {
		this.value = value;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Compare ourselves to another TimedValue.
	 * @return a positive value if we were set most recently,
	 * a negative value if we were set least recently,
	 * or zero if they were set at exactly the same time (unlikely)
	 */
	@Override
	public int compareTo(TimedValue another) {
		return (int) (this.timestamp - another.timestamp);
	}
}
