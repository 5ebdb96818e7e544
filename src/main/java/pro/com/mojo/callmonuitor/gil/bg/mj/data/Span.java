package pro.com.mojo.callmonuitor.gil.bg.mj.data;

/**
 * A date as its day of the month, month (1-12) and year, all set by the constructor.
 */
public class Span {

	private int day;
	private int month;
	public Span(int day,int month,int year){
	this.day=day;
	this.month=month;
	this.year=year;
	}
	private int year;
	
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}

}
