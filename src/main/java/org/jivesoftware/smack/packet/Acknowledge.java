/*
 * Builds one self-closing stream-management element from its type. Start gives <enable
 * xmlns='haasm:1'/> and Request gives <sm xmlns='haasm:1'/>. Acknowledge adds the a attribute from
 * ackPacketId, which stays 0 unless set.
 */
package org.jivesoftware.smack.packet;

public class Acknowledge extends Packet{

	/**
	 * The type can be changed after construction; toXML reads it at call time.
	 */
	public void setType(AckType ackType) {
		this.ackType = ackType;
	}
	
	/**
	 * Ignored unless the type is already Acknowledge, so set the type first.
	 */
	public void setAckId(int i) {
		if (ackType == AckType.Acknowledge) {
			ackPacketId = i;
		}
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// A null type throws NullPointerException here. Acknowledge with id 5 yields <sm
		// xmlns='haasm:1' a='5'/>.
		switch (ackType) {
		case Start:
			sb.append("<enable ");
			sb.append(ackNs);
			
			break;
		case Request:
			sb.append("<sm ");
			sb.append(ackNs);
			break;
		case Acknowledge:
			sb.append("<sm ");
			sb.append(ackNs);
			sb.append(" a='"+ackPacketId +"'");
            break;
		default:
			break;					
		}
		
		sb.append("/>");
		return sb.toString();
	}

	public Acknowledge(AckType type) {
		this.ackType = type;
	}

	private String ackNs = "xmlns='haasm:1'";
	private int ackPacketId = 0;

	private AckType ackType;

	public enum AckType {
		Start,
		Request,
		Acknowledge
	}
}
