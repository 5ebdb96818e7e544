/*
 * Holds one usage entry as plain mutable fields, each read and written only through its own getter
 * and setter, with no checks or derived values, so a caller fills it field by field.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.data;

public class UsageRecord {

	/**
	 * Every field starts at zero until set, and no setter validates, so negative values are stored
	 * as given.
	 */
	private int kind;
	private long start;
	/**
	 * Nothing ties end to start, so end may be earlier than start.
	 */
	private long end;
	/**
	 * used, total, transmit and receive are kept apart; no sum of them is computed here.
	 */
	private long used;
	private long total;
	private int count;
	private int id;
	private long transmit;
	private long receive;
	private long dateLong;
	private int excludeStatus;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getUsed() {
		return used;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotal() {
		return total;
	}

	public int getCount() {
		return count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTransmit() {
		return transmit;
	}

	public void setTransmit(long transmit) {
		this.transmit = transmit;
	}

	public long getReceive() {
		return receive;
	}

	public void setReceive(long receive) {
		this.receive = receive;
	}

	public long getDateLong() {
		return dateLong;
	}

	public void setDateLong(long dateLong) {
		this.dateLong = dateLong;
	}

	public int getExcludeStatus() {
		return excludeStatus;
	}

	public void setExcludeStatus(int excludeStatus) {
		this.excludeStatus = excludeStatus;
	}
}
