package pro.com.mojo.callmonuitor.gil.bg.mj.data;

/**
 * Holds a start, an end and a count, all set by the constructor, with no order between start and
 * end enforced.
 */
public class Span {

	private int start;
	private int end;
	public Span(int start,int end,int count){
	this.start=start;
	this.end=end;
	this.count=count;
	}
	private int count;
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
