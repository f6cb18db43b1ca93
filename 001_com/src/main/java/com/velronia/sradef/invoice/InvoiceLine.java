/*
 * One invoice entry: a LineItem product, a quantity, a description and a price that is added to
 * the product's own price. The format methods render amounts through FileUtils2.formatAmount.
 */
package com.velronia.sradef.invoice;

import com.velronia.util.FileUtils2;

public class InvoiceLine {
	
	public int getQuantity() {
		return quantity;
	}

	public LineItem getProduct() {
		return product;
	}

	/**
	 * The unit price is the product price plus this line's price; product must be set, or this
	 * throws NullPointerException.
	 */
	public String formatUnitPrice() {
		return FileUtils2.formatAmount(product.getPrice() + price);  
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setProduct(LineItem product) {
		this.product = product;
	}

	/**
	 * Uses the absolute quantity, matching Invoice.computeTotal; for example, a quantity of -2 at
	 * a unit price of 5 formats 10.
	 */
	public String formatLineTotal() {
		int qty = quantity;
		if (qty < 0)
			qty = qty * -1;
		return FileUtils2.formatAmount((product.getPrice() + price) * qty);
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}

	private int quantity;
	private String description;
	private LineItem product;
	private double price;
}
