/*
 * Shows a settings screen where the user picks one of twelve signs from a three-per-row button
 * grid and a daily push time, storing both in the shared preferences file named by
 * MyC2dmReceiver.KEY. A highlight ImageButton slides over the chosen button and is first placed on
 * the initial window focus after each resume, once layouts have real positions. The picked time is
 * stored as a GMT-formatted string. Saving copies the pick into "horoid" and hands the details to
 * uploadToken, which closes the screen on success. With the "isbtnother" extra, the settings panel
 * is hidden and choosing a sign closes the screen.
 */
package com.ralleZa.horoscope;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class settingvc extends Activity {
	
	
	RelativeLayout rootview;
	/**
	 * Set on each resume and cleared on the first focus gain after it, so the box is positioned
	 * once per resume.
	 */
	boolean isFirstWindowsFocus;
	ApplicationBanner app;
	/**
	 * Browse mode from the "isbtnother" intent extra: choices are saved only as "selectedhoroid"
	 * and picking a sign closes the screen.
	 */
	boolean isbtnother;
	TextView lbltitle;
	EditText txttime;
	int myHour,myMinute;
	DateFormat df1;
	SharedPreferences settings;
	ImageButton box;
	/**
	 * Indexed by the same 0 to 11 number used as each button's tag and as the stored sign id.
	 */
	String[] horostr = {"牡羊座","金牛座","雙子座","巨蟹座","獅子座","處女座","天秤座","天蠍座","射手座","摩羯座","水瓶座","雙魚座"};
	final static int  ID_DATEPICKER = 0,ID_TIMEPICKER = 1;
	
	
	public void btnsave_click(View view) {
		SharedPreferences settings = getSharedPreferences(MyC2dmReceiver.KEY, MODE_PRIVATE);
		SharedPreferences.Editor e;
    	e = settings.edit();
    	// The chosen sign only becomes the saved "horoid" here; commit runs before the read below,
    	// so that read sees the new value.
    	e.putString("horoid",this.settings.getString("selectedhoroid", "0"));
    	e.commit();
    	
    	String token = app.appnd.getString(rootvc.PROPERTY_REG_ID, "");
    	String horoid = this.settings.getString("horoid", "0");
    	String utcpushtime = this.settings.getString("utcpushtime", "1990/01/01 01:00");
    	uploadToken uploadtoken1 = new uploadToken();//用來向server註冊token
		uploadtoken1.context = this;
		// Arguments are token, type, sign id, push time and a show-toast flag; on success the task
		// closes this activity itself.
		uploadtoken1.execute(token,"1",horoid,utcpushtime,"1"); 
	}
	public void btnclose_click(View view) {
		setResult(Activity.RESULT_OK); 
		finish();
	}
	public void btnhorobox_click(View view) {
	    // In browse mode, tapping the highlight box closes the screen, keeping the current
	    // selection.
	    if (isbtnother){
	        btnclose_click(null);
	    }
	}
	/**
	 * Records the button's tag as the selection and moves the box's center onto the button's
	 * center. Example: box 80x80 centered at (100,200), button centered at (300,500), frame top
	 * 50: movex 200, movey 300, newleft 260, newtop 500-40-50 = 410.
	 */
	public void moveHoroBox(View view,final boolean isswitch){
	    SharedPreferences.Editor e = settings.edit();
        e.putString("selectedhoroid", view.getTag().toString());
        e.commit();
	    Rect frame = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is subtracted below to turn a screen y into a y below the status
        // bar for the layout margins.
        final int sbh = frame.top;
        
	    int[] parray1 = new int [2];
        box.getLocationOnScreen(parray1);
        //the center postion of box
        final int[] parray1c = {parray1[0]+box.getMeasuredWidth()/2,parray1[1]+box.getMeasuredHeight()/2};
        //the center postion of button that is clicked
        int[] parray2 = new int [2];
        view.getLocationOnScreen(parray2);
        final int[] parray2c = {parray2[0]+view.getMeasuredWidth()/2,parray2[1]+view.getMeasuredHeight()/2};
        
        int movex = parray2c[0]-parray1c[0];
        int movey = parray2c[1]-parray1c[1];
        
        final int newleft = parray2c[0]-box.getMeasuredWidth()/2;
        final int newtop = parray2c[1]-box.getMeasuredHeight()/2-sbh; 
        
        
        // A hidden box is placed at once without animation, and isswitch has no effect on this
        // path.
        if (box.getVisibility()!=View.VISIBLE){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(box.getMeasuredWidth(),box.getMeasuredHeight());
            
            layoutParams.setMargins(newleft, newtop, 0, 0);
            
            
            box.setLayoutParams(layoutParams); 
            box.setVisibility(ImageButton.VISIBLE);
            return ;
        }
        Animation an = new TranslateAnimation(0, movex, 0, movey);
        an.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }           
            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation only moves the drawing, so layout() keeps the box at the target
                // once the animation ends, and the margins keep it there through later layout passes.
                ((RelativeLayout.LayoutParams) box.getLayoutParams()).setMargins(newleft, newtop, 0, 0);
                box.layout(newleft, newtop, newleft+box.getMeasuredWidth(), newtop+ box.getMeasuredHeight());
                if (isswitch==true){
                    btnclose_click(null);
                }
            }
        });
        // Duration 300 ms, played once; the end callback above commits the final position.
        an.setFillEnabled(true);
        an.setDuration(300);
        an.setRepeatCount(0);
        box.startAnimation(an);
	}
	public void btnhoro_click(View view) {
	    if (isbtnother){
	        // In browse mode, the screen closes once the slide animation ends.
	        moveHoroBox(view,true);
	    } else {
	        moveHoroBox(view,false);
	    }
	    
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Screen positions and measured sizes are only valid after layout, so the box is placed on
        // the first focus gain rather than in onCreate.
        if (hasFocus && isFirstWindowsFocus){
            
            isFirstWindowsFocus = false;
            RelativeLayout rootview = (RelativeLayout)findViewById(R.id.rootview);
            String key = "horoid";
            
            if (isbtnother){
                key = "selectedhoroid";
            }
            
            // Tags are the sign index as a string, so the stored id finds its button; the default
            // "0" selects the first button.
            Button horobtn = (Button)rootview.findViewWithTag(settings.getString(key, "0"));
            moveHoroBox(horobtn,false);
        }
	}
	@Override
	public void onResume(){
	    super.onResume();
	    isFirstWindowsFocus = true;
	}
	
	
	/**
	 * Reads a static int constant by name through reflection; the object passed to getInt is
	 * ignored for static fields, and -1 is returned if lookup fails.
	 */
	public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

	
	private TimePickerDialog.OnTimeSetListener
	myTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Shown text uses the local hour; the stored value is converted to GMT below.
			String t = String.format(Locale.getDefault(), "%02d:%02d",
					hourOfDay, minute);
			txttime.setText(t);
			// The time is built in the default time zone and formatted by df1 in GMT. Example:
			// 09:30 in a UTC+8 zone is stored as "1990/01/01 01:30".
			GregorianCalendar df = new GregorianCalendar(1990 , Calendar.FEBRUARY , 1,hourOfDay,minute,0);
			String format = df1.format(df.getTime());
			SharedPreferences.Editor e;
        	e = settings.edit();
        	e.putString("utcpushtime",format);
        	e.commit();
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingvc);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (ApplicationBanner) this.getApplication();
		isbtnother = getIntent().getBooleanExtra("isbtnother", false);
		rootview = (RelativeLayout)findViewById(R.id.rootview);
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.ll1);
		lbltitle = (TextView)findViewById(R.id.lbltitle);
		if (isbtnother){
		    LinearLayout l2 = (LinearLayout)findViewById(R.id.viewSetting);
		    l2.setVisibility(View.GONE);
		    lbltitle.setText("選擇要查看的其他星座");
		} else {
	        lbltitle.setText("選擇您的星座,完成請按OK存檔");
		}
		LinearLayout hlayout = new LinearLayout(this);
		// A new row starts when i is 0, 3, 6 and 9, giving four rows of three; the row made before
		// the loop is replaced at i = 0.
		for (int i=0;i<12;i++){
		    if (i%3==0){
		        hlayout = new LinearLayout(this);
		        ll1.addView(hlayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
		        );
		    }
		    Button btn = new Button(this);
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		    // Icons are looked up by name, "horo00" through "horo11".
		    btn.setCompoundDrawablesWithIntrinsicBounds(0, getResId(String.format("horo%02d", i),R.drawable.class),0, 0);
		    btn.setBackgroundColor(Color.TRANSPARENT);
		    btn.setTag(String.format("%d", i));
		    btn.setText(horostr[i]);
		    btn.setTextColor(Color.WHITE);
		    btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnhoro_click(v);
                 }
                });
		    hlayout.addView(btn,layoutParams);
		}
		
		
		
	
		
        
		settings = this.getSharedPreferences(MyC2dmReceiver.KEY, MODE_PRIVATE);
		// Digits and slashes are literal text in a SimpleDateFormat pattern, so only HH:mm varies
		// and parsing expects that exact prefix.
		df1 = new SimpleDateFormat("1990/01/01 HH:mm");//用時間當java date
		df1.setTimeZone(TimeZone.getTimeZone("gmt"));
		
		box = (ImageButton)findViewById(R.id.btnhorobox);
		
		
		txttime = (EditText)findViewById(R.id.txttime);
		String utcpushtime = settings.getString("utcpushtime","1990/01/01 01:00");
		Date d;
        try {
            d = df1.parse(utcpushtime);
            DateFormat df2 = new SimpleDateFormat("HH:mm");
            // Parsing reads the GMT hour and minute, and formatting without a zone shows them in
            // local time, reversing the conversion done when a time is picked.
            txttime.setText(df2.format(d));
            String ttime = txttime.getText().toString();
            String[] t = ttime.split(":");
            // These seed the time picker; they are read here only, from the text just set.
            myHour = Integer.parseInt(t[0]);
            myMinute = Integer.parseInt(t[1]);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	public void txttime_click(View view) {
		// The final false selects a 12-hour picker.
		new TimePickerDialog(this, myTimeSetListener ,
				myHour, myMinute, false).show(); 
	
	}
}
