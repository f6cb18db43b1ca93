/*
 * Rank holds a weight and a priority set through setters; its ordering compares only priority, so
 * two ranks with equal priority but different weights compare as 0.
 */
package com.velronia.store;

public class Rank implements Comparable<Rank>{
	private int weight;
	private int priority;
	
	@Override
	public int compareTo( Rank arg0 ){
		// Only the priority is compared
		if( this.priority - arg0.priority < 0 ){
			return -1;
		}else if( this.priority - arg0.priority > 0 ){
			return 1;
		}else{
			return 0;
		}
	}
	
	public void setWeight( int weight ){
		this.weight = weight;
	}
	
	public void setPriority( int priority ){
		this.priority = priority;
	}
	

	public int getPriority(){
		return priority;
	}

	public int getWeight(){
		return weight;
	}

}
