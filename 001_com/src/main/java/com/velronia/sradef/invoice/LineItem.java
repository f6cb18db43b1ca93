/*
 * The contract for a sellable item: a code, a description, a price, a taxable flag and a quantity.
 */
package com.velronia.sradef.invoice;

public interface LineItem {
	public String getCode();

	public String getDescription();

	public double getPrice();

	public boolean isTaxable();

	public int getQuantity();

}
