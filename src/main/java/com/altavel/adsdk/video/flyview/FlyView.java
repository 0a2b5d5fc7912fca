/*
 * Scrolls text entries right to left across the view in horizontal rows, each with a small image
 * on a translucent rounded background. init(...) sets sizes and paints and starts a Logic thread.
 * Once the view has a width, that thread calls setRom to lay out the rows. On each tick it then
 * runs logic() to spawn and move sprites and messages handler, whose invalidate() leads to onDraw.
 * list_fly is changed only in synchronized methods on the view, so a draw never sees a row half
 * updated; init(...) must run before the view draws.
 */
package com.altavel.adsdk.video.flyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class FlyView extends View {
    /**
     * Index is the row; each row holds its sprites oldest first, since logic() appends at the end
     * and removes only from the front.
     */
    private ArrayList<ArrayList<TextSprite>> list_fly;//弹幕列表
    private volatile boolean end;//线程控制
    private Bitmap def_bitmap;
    /**
     * text_left shifts the text right of the sprite's left edge to leave room for the image;
     * spacing is added to every sprite's measured width, so it sets the gap before the next sprite
     * in that row.
     */
    private int text_left,spacing;
    private float max_speed,min_speed;//最大最小速度
    /**
     * which_text is the index in list of the next entry logic() copies; it wraps to 0 after the
     * last entry.
     */
    private int bitmap_size,bitmap_height,max_text_size,min_text_size,rom,frames,update_time,width,height,which_text;//头像大小，头像高度偏移，最大最小字体大小，行数，帧率，刷新间隔，view宽度，view高度，弹幕文本指针
    private int[] rom_y,text_color;
    private float speed[];//每一行的速度
    /**
     * Set when a row is empty or its newest sprite has just fully entered from the right; logic()
     * then spawns one sprite in that row and clears the flag.
     */
    private boolean is_add[];//每一行进入新文字的标识，防止重叠
    private Paint paint,paint_item_bg;
    /**
     * Caller's entries; logic() never puts these objects on screen but copies their image URL,
     * text and bitmap into new sprites, so one entry can show in several rows at once.
     */
    private ArrayList<TextSprite> list;//所有弹幕列表
    private boolean is_pause = false;

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text_color = new int[]{Color.WHITE};//默认字体颜色，为白色
        which_text = 0;//弹幕文本指针
    }

    /**
     * Bound to the looper of the thread that builds the view; Logic's empty messages become
     * invalidate() calls there.
     */
    private Handler handler = new Handler(){//通知UI线程重绘
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    /**
     * frames must be nonzero, since setFrames divides 1000 by it.
     */
    public void init(Context context, ArrayList<TextSprite> list, int frames, int rom){
        setBackgroundColor(Color.TRANSPARENT);
        this.list = list;
        this.frames = frames;
        setFrames(frames);//设置帧率
        this.rom = rom;
        // Speeds are pixels per tick, so the on-screen rate also scales with the frame rate.
        min_speed = 1.3f;//初始化最大最小速度
        max_speed = 2.5f;
        // Both are 18dp, so until a setter changes one, every sprite gets the same text size.
        max_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,18,context.getResources().getDisplayMetrics());//初始化字体大小
        min_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,18,context.getResources().getDisplayMetrics());
        bitmap_size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35,context.getResources().getDisplayMetrics());//初始化弹幕item图片大小
        bitmap_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,context.getResources().getDisplayMetrics());//弹幕item的高度偏移

        text_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,context.getResources().getDisplayMetrics());//文本的左补白距离
        list_fly = new ArrayList<>();//弹幕列表初始化
        def_bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);//默认头像：纯灰色占位图
        def_bitmap.eraseColor(Color.LTGRAY);
        def_bitmap = Bitmap.createScaledBitmap(def_bitmap,bitmap_size,bitmap_size,true);//缩放默认头像
        paint = new Paint();//划笔初始化
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);//抗锯齿
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,context.getResources().getDisplayMetrics());//弹幕间隔
        paint_item_bg = new Paint();//弹幕item背景画笔
        paint_item_bg.setColor(0x80000000);
        paint_item_bg.setAntiAlias(true);

        // Must be true before the thread starts, or both of its loops end at once.
        end = true;
        new Logic().start();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0; i < list_fly.size(); i++){
            ArrayList<TextSprite> list_rom = list_fly.get(i);
            for(int j = 0; j < list_rom.size(); j++){
                TextSprite ts = list_rom.get(j);
                if(ts == null)
                    continue;
                try{
                    Bitmap b = ts.getBitmap();
                    if(b == null || b.isRecycled()){
                        b = def_bitmap;
                    }
                    // Integer division: bitmap_size 35 px gives radius 17, so the band's ends are
                    // nearly half circles around the image.
                    float roundPx = bitmap_size/2;
                    // Band runs from the image top (y minus bitmap_height) down one image height
                    // and stops bitmap_size/2 short of the sprite's length; at 1x density a sprite
                    // at y 140 spans 110 to 145.
                    RectF rect = new RectF(ts.getX(),ts.getY()- bitmap_height,
                            ts.getX()+ts.getLenght()- bitmap_size /2,
                            ts.getY()- bitmap_height + bitmap_size);
                    canvas.drawRoundRect(rect,roundPx,roundPx,paint_item_bg);
                    // After stop() the placeholder is recycled, so sprites without their own
                    // bitmap then draw only band and text.
                    if(!b.isRecycled())
                        canvas.drawBitmap(b,ts.getX()-1,ts.getY()- bitmap_height-1,paint);
                    paint.setTextSize(ts.getText_size());
                    paint.setColor(ts.getText_color());
                    // Baseline sits bitmap_height/4 above y, 7 px at 1x density, inside the band.
                    canvas.drawText(ts.getText(),ts.getX()+ text_left,ts.getY()- bitmap_height /4,paint);
                }catch (NullPointerException e){

                }

            }
        }
        canvas.save();
        canvas.restore();
    }
    //将drawable转换为bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Polls every 200ms until layout gives a nonzero width, because row positions need the height,
     * or until stop(). It then waits 600ms and ticks every update_time ms until stop().
     */
    class Logic extends Thread{
        @Override
        public void run() {
            while (width == 0 && end){
                width = getWidth();
                height = getHeight();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs only now because row positions come from height, which is 0 before layout; it
            // also empties the rows and re-rolls speeds.
            setRom(rom);
            try {
                Thread.sleep(600);//线程延迟
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (end){
                if(!is_pause){
                    // Paused ticks neither move nor redraw, so sprites freeze while the thread
                    // keeps sleeping.
                    logic();
                    handler.sendEmptyMessage(0);
                }
                try {
                    Thread.sleep(update_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private synchronized void logic(){

        // Spawn phase: each row flagged in is_add gets one sprite, starting at x = width just past
        // the right edge; nothing spawns while list is empty.
        for(int i = 0; i < is_add.length&&list.size()>0; i++){//上次有没有文字添加进入屏幕的检测
            if(is_add[i]){
                TextSprite template = list.get(which_text);
                final TextSprite ts = new TextSprite(template.getImg_url(), template.getText());
                ts.setBitmap(template.getBitmap());

                // Advances before the checks below, so an entry skipped by the continue is passed
                // over and the row, still flagged, tries the following entry next tick.
                which_text++;//文本指针控制每一列
                try {
                    if(which_text>=list.size()){
                        which_text = 0;
                    }
                    ts.setX(width);
                    ts.setY(rom_y[i]);
                    ts.setSpeed_x(speed[i]);
                    // Math.random() is below 1, so for differing bounds the size lands from min up
                    // to one below max.
                    int text_size = (int)(min_text_size+Math.random()*(max_text_size-min_text_size));
                    ts.setText_size(text_size);
                    int which_color = (int) (Math.random()*text_color.length);
                    if(which_color == text_color.length){
                        which_color--;
                    }
                    int color = text_color[which_color];
                    ts.setText_color(color);
                    Paint paint = new Paint();
                    paint.setTextSize(text_size);
                    // E.g. text measuring 300 px with spacing 100 gives length 400; this is zero
                    // only for empty text with zero spacing.
                    int length = (int)paint.measureText(ts.getText())+spacing;
                    if(length==0){
                        continue;
                    }
                    ts.setLenght(length);
                    ts.setWhich_rom(i);
                    ArrayList<TextSprite> list_rom = null;
                    // Rows are appended on first use after setRom has emptied list_fly.
                    if(i >= list_fly.size()){
                        list_rom = new ArrayList<TextSprite>();
                        list_fly.add(list_rom);
                    }else{
                        list_rom = list_fly.get(i);
                    }
                    list_rom.add(ts);
                    is_add[i] = false;
                }catch (NullPointerException e){
                    continue;
                }

            }
        }
        // Move phase: drop sprites that left on the left, flag rows ready for another, then shift
        // each remaining sprite left by its speed.
        for(int i = 0; i < list_fly.size(); i++){
            ArrayList<TextSprite> list_rom = list_fly.get(i);//行
            if(list_rom.size() == 0)//如果一行没有内容，则代表此行可以增加弹幕
                is_add[i] = true;
            for(int j = 0; j < list_rom.size(); j++){
                TextSprite ts = list_rom.get(j);
                if(ts == null){
                    list_rom.remove(j);
                    j--;
                    continue;
                }
                try{
                    // Only the oldest sprite is checked, since a row's sprites share one speed and
                    // leave in order; it is gone once its right edge, spacing included, is at or
                    // left of 0.
                    if(j==0&&ts.getX()+ts.getLenght()<=0){//此行最早的弹幕是否已移出屏幕
                        list_rom.remove(j);
                        j--;
                    }else{//从原来的地方开始移位
                        // Flags the row on the tick the newest sprite's right edge crosses width:
                        // with width 1080, length 400 and speed 2, after 200 moves x is 680, 1080
                        // >= 1080 and 1078 < 1080 hold, so the next sprite spawns on the following
                        // tick right behind it.
                        if(j == list_rom.size()-1
                                &&ts.getX()+ts.getLenght()>=width//右侧等式表示此次移动已经移入屏幕
                                &&ts.getX()+ts.getLenght()-ts.getSpeed_x()<width){//移动之前没有移入屏幕
                            is_add[i] = true;
                        }
                        ts.setX(ts.getX()-ts.getSpeed_x());
                    }
                }catch (NullPointerException e){

                }

            }
        }
    }

    /**
     * Removing index i and stepping back removes the front row on every pass, emptying list_fly.
     */
    private void init(){
        if(list_fly != null){
            for(int i = 0; i < list_fly.size(); i++){
                list_fly.remove(i);
                i--;
            }
        }
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int[] getText_color() {
        return text_color;
    }

    public void setText_color(int[] text_color) {
        this.text_color = text_color;
    }

    public float getMax_text_size() {
        return max_text_size;
    }

    public void setMax_text_size(int max_text_size) {
        this.max_text_size = max_text_size;
    }

    public float getMin_text_size() {
        return min_text_size;
    }

    public void setMin_text_size(int min_text_size) {
        this.min_text_size = min_text_size;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(float max_speed) {
        this.max_speed = max_speed;
        // Goes through setRom, which re-rolls every row's speed and clears all rows on screen.
        setRom(rom);
    }

    public float getMin_speed() {
        return min_speed;
    }

    public void setMin_speed(float min_speed) {
        this.min_speed = min_speed;
        setRom(rom);
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
        // Integer milliseconds: 25 frames gives 40 ms, 60 gives 16; 0 throws ArithmeticException.
        update_time = 1000/frames;
    }

    public int getRom() {
        return rom;
    }

    /**
     * Empties list_fly, then gives each row a y, a random speed between min_speed and max_speed,
     * and a ready flag. Rows split height evenly with each baseline 70% down its band: height 600
     * and 3 rows give 140, 340 and 540. Called before layout, every y is 0 until Logic's own call.
     */
    public synchronized void setRom(int rom) {
        init();
        this.rom = rom;
        this.rom_y = new int[rom];
        speed = new float[rom];
        is_add = new boolean[rom];
        int rom_h = (int) ((float) this.height/rom);
        for(int i = 0; i < rom_y.length; i++){
            rom_y[i] = (int)(rom_h*i+rom_h*0.7);
            float speed_x = (float) (min_speed+Math.random()*(max_speed-min_speed));
            speed[i] = speed_x;
            is_add[i] = true;
        }
    }

    public void stop(){
        // Logic leaves its loops after its current sleep.
        end = false;
        def_bitmap.recycle();
    }

    public void setPause(boolean pause){
        is_pause = pause;
    }

    public synchronized void addData(TextSprite ts){
        // Inserted one past the next entry to be shown, so it appears after that one; into an
        // empty list it goes first.
        list.add(Math.min(which_text+1,list.size()),ts);
    }
}
