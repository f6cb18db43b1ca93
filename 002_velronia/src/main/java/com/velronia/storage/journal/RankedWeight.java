package com.velronia.storage.journal;

/**
 * A rank paired with a weight, ordered by rank.
 */
public class RankedWeight implements Comparable<RankedWeight> {
	
	private int rank;
	
	private int weight;
	
	
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}


	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}


	/**
	 * @param rank the rank to set
	 */
	public void setRank( final int rank ) {
		this.rank = rank;
	}


	@Override
	public int compareTo( final RankedWeight k ) {
		
		if ( this.rank - k.rank < 0 ) {
			return -1;
		}
		if ( this.rank - k.rank > 0 ) {
			return 1;
		}
		return 0;
	}
}
