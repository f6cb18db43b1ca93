/*
 * Mutable, serializable holder for a configuration entry's name, label, description, kind and
 * integer settings; every setter also raises the changed flag, so callers can tell an edited
 * record from one that is new or was reset with clearChanged.
 */
package com.velronia.sradef.records;

import java.io.Serializable;

public class ConfigRecord implements Serializable, Cloneable {
	protected String name;
	protected String label;
	protected String description;
	protected Integer size;
	/**
	 * Set by every setter, even when the new value equals the old one; only clearChanged resets
	 * it.
	 */
	protected boolean changed;
	protected Integer weight;
	protected Integer order;
	protected Integer depth;
	protected String kind;

	public String getName() {return this.name;}
	public void setLabel( final String val ) {this.label = val; this.changed = true;}
	public void setSize( final Integer val ) {this.size = val; this.changed = true;}
	public void clearChanged() {this.changed = false;}
	/**
	 * Object.clone copies the fields one by one, so the copy keeps the same changed flag and
	 * shares its String and Integer values.
	 */
	public Object clone() throws CloneNotSupportedException {return super.clone();}
	public String getKind() {return this.kind;}
	public String getLabel() {return this.label;}
	public void setWeight( final Integer val ) {this.weight = val; this.changed = true;}
	public boolean isChanged() {return this.changed;}
	public void setKind( final String val ) {this.kind = val; this.changed = true;}
	public Integer getWeight() {return this.weight;}
	public void setDepth( final Integer val ) {this.depth = val; this.changed = true;}
	public Integer getSize() {return this.size;}
	public void setDescription( final String val ) {this.description = val; this.changed = true;}
	public void setName( final String val ) {this.name = val; this.changed = true;}
	public String getDescription() {return this.description;}
	public Integer getDepth() {return this.depth;}
}
