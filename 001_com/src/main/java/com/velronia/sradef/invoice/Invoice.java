/*
 * Holds a Header2 and an ordered, mutable list of InvoiceLine entries, and computes money totals
 * from them. Each line's unit price is its product's price plus the line's own price, multiplied
 * by the absolute quantity. Tax is a percentage of the taxable lines only. The format methods pass
 * the computed amounts to FileUtils2.formatAmount.
 */
package com.velronia.sradef.invoice;

import com.velronia.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public class Invoice {
	public double getTotal() {
		return computeTotal(false);
	}

	public Header2 getHeader() {
		return header;
	}

	public void addLine(LineItem product, int quantity, String description, double price) {
		InvoiceLine ln = new InvoiceLine();
		ln.setProduct(product);
		ln.setPrice(price);
		ln.setDescription(description);
		ln.setQuantity(quantity);
		lines.add(ln);
	}

	public void setHeader(Header2 header) {
		this.header = header;
	}

	/**
	 * The total counts every line, but the tax is added only on taxable lines.
	 */
	public String formatTotal(double taxPercentage) {
		double total = getTotal() + taxOn(taxPercentage);
		return FileUtils2.formatAmount(total);
	}

	public String formatTax(double taxPercentage) {
		return FileUtils2.formatAmount(taxOn(taxPercentage));
	}

	public void clear() {
		lines.clear();
	}

	public boolean contains(LineItem item) {
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getProduct().equals(item)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public int size() {
		return lines.size();
	}

	/**
	 * Walks backwards so removing an entry does not shift entries not yet checked; it returns how
	 * many lines were removed.
	 */
	public int removeAll(LineItem item) {
		int found = 0;
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).getProduct().equals(item)) {
				found++;
				lines.remove(i);
			}
		}
		return found;
	}

	public void addLine(LineItem product, int quantity) {
		addLine(product, quantity, "", 0);
	}

	/**
	 * With pretaxTotal true, only lines whose product isTaxable() are summed; with false, all
	 * lines are summed. For example, a product priced 10, a line price of 2 and a quantity of -3
	 * give (10 + 2) * 3 = 36.
	 */
	public double computeTotal(boolean pretaxTotal) {
		double result = 0;
		for (int i = 0; i < lines.size(); i++) {
			if (!pretaxTotal || lines.get(i).getProduct().isTaxable()){
				int qty = lines.get(i).getQuantity();
				if (qty < 0) // negative quantities count by their absolute value
					qty = qty * -1;
				result += (lines.get(i).getProduct().getPrice() + lines.get(i).getPrice()) * qty;
			}
		}
		return result;
	}

	/**
	 * Returns the live list, so changes made through it alter this invoice.
	 */
	public List<InvoiceLine> getLines() {
		return lines;
	}

	/**
	 * Returns the count left after removal; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public int removeLine(int lineNo) {
		lines.remove(lineNo);
		return lines.size();
	}

	/**
	 * For example, a taxable sum of 36 at 5 gives 36 * 5 / 100 = 1.8.
	 */
	public double taxOn(double taxPercentage) {
		if (taxPercentage == 0)
			return 0;

		return computeTotal(true) * taxPercentage / 100.0f;
	}

	protected List<InvoiceLine> lines = new ArrayList<InvoiceLine>();
	protected Header2 header;
}
