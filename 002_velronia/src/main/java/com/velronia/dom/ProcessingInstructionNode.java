/*
 * Presents a DocumentData node as a read-only processing instruction. Its data comes from the node
 * value, setData throws NO_MODIFICATION_ALLOWED_ERR, and the node type reports
 * PROCESSING_INSTRUCTION_NODE.
 */
package com.velronia.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

import unnamed.StringDecoder;

public class ProcessingInstructionNode extends DomNode 
	implements ProcessingInstruction {

	public void setData(String arg0) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
		}

	public String getTarget() {
		return null;
		}

	protected ProcessingInstructionNode (DocumentData node) {
		super (node);
	}

	public String getData() {
		return getNodeValue();
		}

	public short getNodeType() {
		return DomNode.PROCESSING_INSTRUCTION_NODE;
	}
}
