/*
 * Draws a six-week, 42-cell month grid with a weekday header, day numbers, a marker on today's
 * cell, and icons and values for days that have records in two maps keyed by date string. Each
 * onDraw calls calculateDate, which fills the parallel date and dates arrays and the first and end
 * cell indexes of the shown month. The drawing helpers and the touch handler then read those
 * arrays by cell position. Surface holds sizes and paints: onMeasure sets its width, height and
 * borderWidth from the screen width, and onLayout derives the rest. A touch-down turns coordinates
 * into a cell, resolves that cell's date, stores it as the selection and passes it to the click
 * listener, while clickLeftMonth and clickRightMonth move curDate by one month and return a label.
 */
package com.allaren.wgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.allaren.function.comFunction;
import com.allaren.main.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarView2 extends View implements View.OnTouchListener{

	private static final String TAG = "anCalendar";
	private Surface surface; // 记录控件显示相关的参数
	/**
	 * Day-of-month number for each cell, in row-major order from the top-left, filled by
	 * calculateDate; the leading and trailing cells hold days of the neighbouring months.
	 */
	private int[] date = new int[42];// 日历显示的数字(阳历)
	private String[] dates=new String[42];   // 每个格子对应的日期字符串，作为记录表的键
	
	/**
	 * Both maps are looked up with the keys in dates; a cell counts as having a record only when
	 * avgScoreMap is set and holds a non-null value for its key.
	 */
	private HashMap<String, Object> avgScoreMap;
	private HashMap<String, Object> sbWeightMap;
	
	/**
	 * Set by setSelect, and by a touch that lands in the second column; any other touch resets it
	 * to -1.
	 */
	private int selectid=-1;
	
	private int curStartIndex; // 当月的开始的下标，索引从0开始（上一个月显示的位置）
	/**
	 * One past the last cell of the shown month; cells from here up to 41 belong to the next
	 * month.
	 */
	private int curEndIndex; // 当月的结束的下标
	private Date today;
	private Date curDate; // 当前显示月的时期
	private Date selectedStartDate; // 选择开始日期
	private Date selectedEndDate; // 选择结束日期
	/**
	 * Date of the cell under the latest touch-down; it is cleared as soon as it has been reported.
	 */
	private Date downDate; 
	private Date showFirstDate; // 展示的第一个时期
	private Date showLastDate; // 展示的最后一个时期

	private OnItemClickListener onItemClickListener; // Item 点击回调

	/**
	 * Shared by several methods; each one calls setTime before using it, so none depends on where
	 * another left it.
	 */
	private Calendar calendar; // 计算日期用的类
	private Canvas mCanvas; 

	private int downIndex; // 按下的位置
	private int todayIndex; // 今天的位置下标
	/**
	 * One-based month, refreshed by getYearAndmonth and passed to comFunction.isCurrMonth when a
	 * touch is reported.
	 */
	private int curMonth; 
	private Drawable mDecoration; // 今日标记图标

	
	public CalendarView2(Context context) {
		super(context);
		init();
	}

	public CalendarView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * 初始化参数
	 */
	private void init() {
		mDecoration = getResources().getDrawable(R.drawable.icon_car_select);
		// All four fields start as the same Date from construction time; later code only reassigns
		// them.
		today = curDate = selectedEndDate = selectedStartDate = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		// Calendar.MONTH is zero-based, so one is added to get the one-based month.
		curMonth=calendar.get(Calendar.MONTH)+1;

		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;
	
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		// The incoming specs are ignored: the width is the screen width minus 20dp, and
		// borderWidth is what is left after seven 40dp cells, split into six gaps. For example, at
		// density 2 on a 720px screen the width is 680, the cells take 560, borderWidth is 20 and
		// the height is 780+120=900.
		surface.width = getResources().getDisplayMetrics().widthPixels-(int)(20*surface.density);
		surface.borderWidth = (float) (((surface.width-40*surface.density*7)/6.0f));
		surface.height = (int) (390*surface.density + (float)(surface.width-40*surface.density*7));
		int measuredWidth = MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY);
		int measuredHeight = MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY);
		setMeasuredDimension(measuredWidth, measuredHeight);
		super.onMeasure(measuredWidth, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Runs only when the layout changes, after onMeasure has set width, height and
		// borderWidth, which init reads.
		if (changed) {
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {	

		// monthHeight is 0, so the weekday labels have their baseline at three quarters of the
		// header height.
		float weekTextY = surface.monthHeight+surface.weekHeight * 3 / 4.0f;		
		for (int i = 0; i < surface.weekText.length; i++) {
			// Centres each label in its column: column start plus half of what cellWidth leaves
			// after the text width.
			float weekTextX = i * (surface.cellWidth + surface.borderWidth) + (surface.cellWidth - surface.weekPaint.measureText(surface.weekText[i])) / 2.0f;			
			canvas.drawText(surface.weekText[i], weekTextX, weekTextY, surface.weekPaint);
		}

		// 计算需要显示的日期
		calculateDate();
		// 计算今天的下标
		todayIndex = -1;
		calendar.setTime(curDate);
		// Year and zero-based month are joined into one string, so the check only asks whether
		// today falls in the shown month.
		String _tempYandM = ""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH); //比较年月
		calendar.setTime(today);
		String _tempYandM2 = ""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH);
		if(_tempYandM.equals(_tempYandM2))
		{
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// For example, if the month starts at cell 3 and today is the 10th, todayIndex is 12.
			todayIndex =  curStartIndex + day - 1;
		}
		/*
		 * 绘制日期数字
		 */	
		for (int i = 0; i < 42; i++) {
			// Days of the neighbouring months are drawn in the grey borderColor, and today's cell
			// is forced back to the normal text colour.
			int textColor = surface.textColor;
			if (isLastMonth(i)) {
				textColor = surface.borderColor;
			} else if (isNextMonth(i)) {
				textColor = surface.borderColor;
			}				
			if(todayIndex != -1 && i==todayIndex){
				textColor = surface.textColor;				
			}
			 
			// The background is painted before the text so the number sits on top of it.
			drawCellBg(canvas, i, surface.bgColor);			 	
			drawCellText(canvas, i, date[i] + "", textColor);					
		}	
		super.onDraw(canvas);
	}

	private void calculateDate() {
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7; Sunday is remapped to 8 and one is subtracted, so
		// the first day lands in cells 1 to 7. A Wednesday (4) gives cell 3, and a Sunday gives
		// cell 7, so the whole first row shows the previous month.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day in week:" + day);
		if (day == 1)
			day = 8;
		day -= 1;
		curStartIndex = day;
		int fyear=calendar.get(Calendar.YEAR);
		int fmonth=calendar.get(Calendar.MONTH) + 1;
		// The key joins a day part, a month part and the year; the first day uses the literal "01"
		// as its day part.
		dates[day]="01"+comFunction.getSumFoneTtwo(fmonth)+fyear;
		date[day] = 1;

		// Since day is at least 1 here, at least one cell of the previous month always comes
		// before the first day.
		if (day > 0) {
			// 推算上个月的日期
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			int year=calendar.get(Calendar.YEAR);
			int _tempmonth=calendar.get(Calendar.MONTH) + 1;
			for (int i = curStartIndex - 1; i >= 0; i--) {
				date[i] = day;
				dates[i]=comFunction.getSumFoneTtwo(day)+comFunction.getSumFoneTtwo(_tempmonth)+year;
				day--;
			}
			// Leaves the calendar on cell 0's date so that showFirstDate is the first day shown.
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}

		this.showFirstDate = calendar.getTime();

		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Adding a month and then setting day 0 gives the last day of the current month, so day
		// becomes the month's length, for example 29 for February 2024.
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		int tyear=calendar.get(Calendar.YEAR);
		int tmonth=calendar.get(Calendar.MONTH) + 1;
		// Starts at 1 because the first day was set above; cell curStartIndex+i gets day i+1.
		for (int i = 1; i < day; i++) {
			date[curStartIndex + i] = i + 1;
			dates[curStartIndex + i] = comFunction.getSumFoneTtwo(i+1)+comFunction.getSumFoneTtwo(tmonth)+tyear;
		}

		// 记录当月结束的下标，之后的格子显示下个月的日期
		this.curEndIndex = curStartIndex + day;
		for (int i = curStartIndex + day; i < 42; i++)
			date[i] = i - (curStartIndex + day) + 1;

		if (curEndIndex < 42) {
			// One day after the month's last day is the first of the next month, which supplies
			// the year and month for the trailing keys.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			int lyear=calendar.get(Calendar.YEAR);
			int lmonth=calendar.get(Calendar.MONTH) + 1;
			for (int i = curStartIndex + day; i < 42; i++)
				dates[i] = comFunction.getSumFoneTtwo(i-(curStartIndex+day)+1)+comFunction.getSumFoneTtwo(lmonth)+lyear;
		}
		// The calendar is now in the next month, so date[41] gives the last day shown.
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
		showLastDate = calendar.getTime();
	}

	/**
	 * 绘制每个cell里面的字
	 * 
	 * @param index
	 * @param text
	 * @param textColor
	 */
	private void drawCellText(Canvas canvas, int index, String text, int textColor) {	
		
		boolean ishave=false;
		int x = getXByIndex(index);  //1~7
		int y = getYByIndex(index);//1~6	
		surface.datePaint.setColor(textColor);
		surface.datePaint2.setColor(textColor);
		
		// A record is found only when avgScoreMap is set and has a non-null value under this
		// cell's key.
		if(avgScoreMap !=null){
			   if(avgScoreMap.get(dates[index])!=null)
			     ishave=true;
		   }	
		// The baseline is the header height, plus borderWidth, plus the offset of the row, plus
		// 5dp.
		float cellY=surface.weekHeight + surface.borderWidth + (y - 1) * (surface.cellHeight+surface.borderWidth)+5*surface.density;

		float cellX=(surface.cellWidth+surface.borderWidth)*(x-1)+5*surface.density;
		
		// Only cells drawn in the normal colour (this month's days and today) turn red when they
		// have a record; neighbouring-month days stay grey.
		if(textColor==surface.textColor&&ishave){
			   surface.datePaint.setColor(Color.RED);
			  }		   
		/*
		 * 绘制日期
		 */		   		
		canvas.drawText(text, cellX, cellY, surface.datePaint);
  
		/*
		 * 绘制图标
		 */			
		if(todayIndex==index){
			
			// The today marker is drawn after the number, so it is painted over it.
			drawCellBg2(canvas, index);
		}
			
		// Reads both maps with the same key; only days with an average-score entry reach this
		// call.
		if(ishave)
		  drawCellProgramLog(canvas,index,avgScoreMap.get(dates[index]).toString(),sbWeightMap.get(dates[index]).toString(),cellX,cellY);		
	}	
	
	/**
	 * 绘制日期下面的历史记录
	 * @param canvas
	 * @param index
	 * @param avgScore
	 * @param sbWeight
	 * @param cellX
	 * @param cellY
	 */
	private void drawCellProgramLog(Canvas canvas, int index, String avgScore,String sbWeight,float cellX,float cellY)
	{
		/*
		 * 沙袋重量
		 */		
		Drawable dbWeight=getResources().getDrawable(R.drawable.icon_sbweight);		 
		Drawable dbAvgScore=getResources().getDrawable(R.drawable.icon_avgscore);	    
		// The weight icon is a 12dp square, starting 3dp left of the number and 5dp below its
		// baseline.
		Rect weightBound=new Rect((int)(cellX-3*surface.density),(int)(5*surface.density+cellY),(int)(cellX-3*surface.density+12*surface.density),(int)(5*surface.density+cellY+12*surface.density));		
		dbWeight.setBounds(weightBound);//需要绘制的区域, 相对于父控件  		 
		dbWeight.draw(canvas);
		// datePaint2 gets tColor here, replacing the colour drawCellText gave it.
		surface.datePaint2.setColor(surface.tColor);		
		// The value text appears only for cells at or after todayIndex; when today is outside the
		// shown month todayIndex is -1, so every cell passes. The weight text is also skipped when
		// its trimmed value is "kg".
		if(todayIndex<=index)
		 	if(!sbWeight.trim().equals("kg"))
			 	canvas.drawText(sbWeight, cellX-3*surface.density+13*surface.density, surface.datePaint.getTextSize()+cellY+5*surface.density, surface.datePaint2);	
	    /*
		 * 平均得分
		 */	
		Rect avgscoreBound=new Rect((int)(cellX-3*surface.density),(int)(10*surface.density+cellY+12*surface.density),(int)(cellX-3*surface.density+12*surface.density),(int)(10*surface.density+cellY+12*surface.density+12*surface.density));		
		dbAvgScore.setBounds(avgscoreBound);//需要绘制的区域, 相对于父控件  		 
		dbAvgScore.draw(canvas);	
		if(todayIndex<=index)
		  canvas.drawText(avgScore, cellX-3*surface.density+13*surface.density, surface.datePaint.getTextSize()+cellY+5*surface.density+surface.datePaint2.getTextSize()+5*surface.density, surface.datePaint2);	
	}	
	/**
	 * 根据下标绘制背景色
	 * 
	 * @param index
	 * @param bgColor
	 */
	private void drawCellBg(Canvas canvas, int index, int bgColor) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		surface.cellBgPaint.setColor(bgColor);

		// For example, at density 2 with borderWidth 20, cell 9 (column 3, row 2) has left
		// (80+20)*2=200 and top 60+140=200.
		float left = (surface.cellWidth + surface.borderWidth) * (x - 1);
		float top = surface.weekHeight + (y - 1) * (surface.cellHeight + surface.borderWidth);
				
		float right = left + surface.cellWidth;
		float bottom = top + surface.cellHeight;
		
		/*
		 * 绘制单元格背景
		 */		
		canvas.drawRect(left, top, right, bottom, surface.cellBgPaint);

	}
	/**
	 * 用图现在背景(现在用)
	 * @param canvas
	 * @param index
	 */
	private void drawCellBg2(Canvas canvas, int index) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);

		float left = (surface.cellWidth + surface.borderWidth) * (x - 1);
		float top = surface.weekHeight + (y - 1) * (surface.cellHeight + surface.borderWidth);
		// The marker is 43 by 40 pixels, not scaled by density, and its top is 5dp below the cell
		// top.
		Rect Bound=new Rect((int)(left),(int)(top+5*surface.density),(int)(43*1f+left),(int)(top+5*surface.density+40*1f));	
		mDecoration.setBounds(Bound);//需要绘制的区域, 相对于父控件  
		/*
		 * 绘制单元格背景
		 */	
		mDecoration.draw(canvas);
	}
	
	/**
	 * 绘制按下和选择的背景色
	 * 
	 * @param canvas
	 */
	@SuppressWarnings("unused")
	private void drawDownOrSelectedBg(Canvas canvas) {
		// 绘制按下
		if (downDate != null)
			drawCellBg(canvas, downIndex, surface.cellDownColor);
		// 绘制选择的(多选)
		if (selectedEndDate.before(showFirstDate) || selectedStartDate.after(showLastDate))
			return;
		// index[0] is the selection's first cell and index[1] its last; the three segments are
		// searched with the calendar set to their own months, stopping once the last cell is
		// found.
		int[] index = {-1,-1};
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1); // 到上一个月
		findSelectedIndex(0,curStartIndex,calendar,index);
		if(index[1]==-1){
			calendar.setTime(curDate);
			findSelectedIndex(curStartIndex ,curEndIndex,calendar,index);
		}
		if(index[1]==-1){
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, 1); // 到下一个月
			findSelectedIndex(curEndIndex, 42,calendar,index);
		}
		// An end that is not found is clamped to the edge of the grid, so a range that runs past
		// the view fills up to the first or last cell.
		if(index[0] == -1) index[0]=0;
		if(index[1] == -1) index[1]=41;
		for(int i = index[0];i <= index[1];i++ )
			drawCellBg(canvas, i, surface.cellSelectedColor);
		
	}

	private void findSelectedIndex(int start,int end,Calendar calendar,int[] index){
		for(int i=start;i < end;i++ ){			
			// compareTo needs exact millisecond equality, and the time of day comes from whatever
			// the calendar was last set to.
			calendar.set(Calendar.DAY_OF_MONTH, date[i]);
			Date date = calendar.getTime();
			// The start is checked before the end, so a one-day selection sets both indexes on the
			// same cell before the break.
			if(date.compareTo(selectedStartDate) == 0){
				index[0] = i;
			}
			if(date.compareTo(selectedEndDate) == 0){				
				index[1]=i;
				break;
			}
		}
	}
	
	/**
	 * Outer code sets density, width, height and borderWidth; init derives the fonts, paints and
	 * grid path from them.
	 */
	private class Surface{		
		public int width; 
		public int height; 
		public float density;
		public String[] weekText;
		public String[] monthText;
		public float cellWidth; 
		public float cellHeight;
		public float borderWidth; 
		public float monthHeight; 
		public float weekHeight; 	
		public int tColor = Color.parseColor("#4b4b4c");
		public int bgColor = Color.parseColor("#7fFFFFFF");
		private int textColor = Color.BLACK;
		@SuppressWarnings("unused")
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#CCCCCC"); 
		private int borderColor2 = Color.parseColor("#00000000"); 
		public int todayNumberColor = Color.RED;
		public int cellDownColor = Color.parseColor("#CCFFFF");
		public int cellSelectedColor = Color.parseColor("#99CCFF");
		
		public Paint monthPaint;
		public Paint weekPaint;
		public Paint datePaint;
		public Paint datePaint2;
		public Paint borderPaint;
		public Paint monthChangeBtnPaint;
		public Paint cellBgPaint;

		public Path boxPath;


		public void init() {
			weekText = getResources().getStringArray(R.array.week_name4);
			monthText = getResources().getStringArray(R.array.month_name2);

			float rowHeight = height / 7.0f;
			monthHeight = 0;
			// Fixed sizes: a 30dp header and 40dp by 60dp cells; the text sizes below are
			// fractions of these.
			weekHeight = 30 * density;
			cellHeight = 60 * density;
			cellWidth = 40 * density;

			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);

			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float textSize = cellHeight  * 0.4f;
			monthPaint.setTextSize(textSize);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);

			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			textSize = weekHeight * 0.3f;
			weekPaint.setTextSize(textSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			textSize = cellHeight * 0.39f;
			datePaint.setTextSize(textSize);
			datePaint.setTypeface(Typeface.DEFAULT);
			
			datePaint2 = new Paint();
			datePaint2.setColor(textColor);
			datePaint2.setAntiAlias(true);			
			// datePaint2 reuses the size just given to datePaint.
			datePaint2.setTextSize(textSize);
			datePaint2.setTypeface(Typeface.DEFAULT);

			boxPath = new Path();
			boxPath.moveTo(0, weekHeight);
			boxPath.rLineTo(width, 0);
			for (int i = 1; i < 6; i++) {   
				boxPath.moveTo(0, weekHeight + i * (cellHeight+borderWidth));
				boxPath.rLineTo(width, 0);
				// i*cellWidth+(i-1)*borderWidth is the right edge of column i; this loop and the
				// line after it add the right edges of the first six columns.
				boxPath.moveTo(i * (cellWidth) + (i - 1) * borderWidth, 0);
				Log.i("", "tag sss="+i+"="+(i * (cellWidth) + (i - 1) * borderWidth));
				boxPath.rLineTo(0, height);
			}
			
			boxPath.moveTo(6*cellWidth+5*borderWidth, 0);
			boxPath.rLineTo(0, height);
		
			 
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor); 
		}
	}


	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	public void setSelect(int selctedId){
		selectid = selctedId;
		invalidate();
	}
		
	// 判断是否是上一个月的格子
	private boolean isLastMonth(int index) {
		return index < curStartIndex;
	}

	// 判断是否是下一个月的格子
	private boolean isNextMonth(int index) {
		return index >= curEndIndex;
	}

	// 获取当前格子的x坐标(1~7)	
	private  int getXByIndex(int index) {
		return (index %7) + 1;
	}
	
	// 获取当前格子的y坐标(1~6)
	private  int getYByIndex(int index) {
		return (index / 7) + 1;
	}
		
	public String getYearAndmonth() {
		calendar.setTime(curDate);
		int _tempyear=calendar.get(Calendar.YEAR);
		int _term=calendar.get(Calendar.MONTH);
		// Also refreshes curMonth; monthText is indexed by the zero-based month, so it needs
		// twelve entries.
		curMonth=_term+1;
		String show =surface.monthText[_term]+"，"+_tempyear+getResources().getString(R.string.year);
		return show;
	}
	
	/**
	 * 设置每日的训练记录
	 * @param iAvgScoreMap
	 * @param iSBWeightMap
	 */
	public void setDateProgram(HashMap<String, Object> iAvgScoreMap,HashMap<String, Object> iSBWeightMap){
		// The maps are kept by reference and read on every redraw.
		avgScoreMap=iAvgScoreMap;
		sbWeightMap=iSBWeightMap;
		invalidate();
	}
	/**
	 * 点击向前更换月份
	 */
	public String clickLeftMonth()
	{
		calendar.setTime(curDate);
		// Calendar.add clamps the day, so March 31 minus one month becomes the last day of
		// February.
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		invalidate();
		// The label is computed now, while the grid is redrawn later in onDraw.
		return  getYearAndmonth();
	}
	/**
	 * 点击向后更换月份
	 */
	public String clickRightMonth()
	{
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	public interface OnItemClickListener{
		void OnItemClick(Date downDate,boolean isselect);		
	}
	
	/**
	 * 根据坐标代码点击日历，注意这里的坐标是基于像素的
	 * x: x坐标
	 * y: y坐标
	 */

	private void setSelectedDateByCoor(float x,float y){
		// 获取点击的x坐标,y坐标属于第几个cell	
		int m;
		int n;
		// Touches in the header skip the cell lookup.
		if(y > surface.weekHeight){
			// For example, at density 2 with borderWidth 20, a touch at (250, 300) gives column
			// floor(250/100)+1=3 and row floor(240/140)+1=2, so downIndex is 9.
			m=(int)(Math.floor(x/(surface.cellWidth + surface.borderWidth))+1); //1~7
			n=(int)(Math.floor((y-surface.weekHeight)/Float.valueOf(surface.cellHeight + surface.borderWidth))+1); //1~6
			downIndex = (n - 1)*7 + m - 1;
			calendar.setTime(curDate);
		    if(getXByIndex(downIndex)==2)
		       selectid=downIndex;
		    else
		       selectid=-1;
			// Cells of the neighbouring months shift the calendar by one month before their day is
			// set.
			if (isLastMonth(downIndex))
				calendar.add(Calendar.MONTH, -1);
			else if (isNextMonth(downIndex))
				calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
			downDate = calendar.getTime();
			}
		// After a header touch downDate is still null from the last report, so nothing is
		// reported, but the view is still redrawn.
		if(downDate != null){
			// A touch collapses the selection to a single day.
			selectedStartDate=selectedEndDate=downDate;
			onItemClickListener.OnItemClick(selectedStartDate,comFunction.isCurrMonth(downDate,curMonth));
			downDate = null;
		}
		invalidate();
		}
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		
       switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getX(), event.getY());			
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			break;

		default:
			break;
		}
		// Returning true for every action keeps the gesture coming to this view; only ACTION_DOWN
		// does anything.
		return true;
	}
	
	//设置点击事件	   	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
