/*
 * Holds one line item's code, description, quantity, unit price, discount percent and position,
 * and derives totals from them. Gross is unitPrice times quantity, the discount is gross times
 * discountPercent/100, and net is gross minus discount; the format methods pass these float values
 * to FileUtils2.formatNumber.
 */
package com.velronia.invoice;

import com.velronia.util.FileUtils2;

public class LineItem {
	protected String code;
	protected String description;
	protected int quantity;
	protected float unitPrice;
	protected float discountPercent;
	protected int position;
	
	public float getUnitPrice() {
		return unitPrice;
	}
	public int getPosition() {
		return position;
	}
	public String getDescription() {
		return description;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getQuantity() {
		return quantity;
	}
	
	// Line item's - gross Total formatted
	public String formatGrossTotal() {
		return FileUtils2.formatNumber(getGrossTotal());
	}
	public void setCode(String code) {
		this.code = code;
	}
	public float getDiscountPercent() {
		return this.discountPercent;
	}
	
	// Line item's - after discount
	public float getNetTotal() {
		// A zero discount skips the subtraction; otherwise, for example, unitPrice 12.5, quantity
		// 4 and 10 percent give gross 50, discount 5 and net 45.
		if (this.discountPercent == 0) {
			return this.unitPrice*this.quantity;
		} else {
			return this.getGrossTotal() - this.getDiscountAmount();
		}
	}
	
	// Line item's - discount amount
	public float getDiscountAmount() {
		if (this.discountPercent == 0) {
			return 0;
		} else {
			// Dividing by 100 turns the percentage into a fraction, so 25 percent of a gross of 80
			// gives 20.
			return this.getGrossTotal() * (this.discountPercent / 100);
		}
	}
	
	public void setDiscountPercent(float discountPercent) {
		this.discountPercent = discountPercent;
	}
	public String formatDiscountAmount() {
		return FileUtils2.formatNumber(this.getDiscountAmount());
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	// Line item's - net total formatted
	public String formatNetTotal() {
		return FileUtils2.formatNumber(this.getNetTotal());
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCode() {
		return code;
	}
	public void setUnitPrice(float unitPrice) {
		this.unitPrice = unitPrice;
	}
	
	// Line item's - gross total
	public float getGrossTotal() {
		return this.unitPrice*this.quantity;
	}

}
