/*
 * Scrolls image-less text entries right to left in rows laid out inside a band of the view. It
 * uses the same tick thread, handler and view lock as FlyView, but logic() spawns at most one
 * sprite per tick, in a randomly chosen free row. The entry object itself is put on screen, and
 * setIsAdd(true) marks it as showing so it cannot appear twice at once. The flag is cleared when
 * the sprite leaves or the rows are reset. init(...) must run before the view draws and before the
 * speed setters or setRom, since all of them use list_fly.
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
import java.util.Random;

public class NewsFlyView extends View {
    /**
     * One list per row, made empty by setRom, so logic() indexes rows directly.
     */
    private ArrayList<ArrayList<TextSprite>> list_fly;//弹幕列表
    private volatile boolean end;//线程控制
    private int text_left, spacing;
    private float max_speed, min_speed;//最大最小速度
    /**
     * bitmap_height here is only a vertical offset for text and background.
     */
    private int bitmap_height, max_text_size, min_text_size, rom, frames, update_time, width, height, which_text;//高度偏移，最大最小字体大小，行数，帧率，刷新间隔，view宽度，view高度，弹幕文本指针
    private int[] rom_y, text_color;
    private float speed[];//每一行的速度
    /**
     * Set when a row is empty or its newest sprite has just fully entered from the right; logic()
     * clears it after placing a sprite there.
     */
    private boolean is_add[];//每一行进入新文字的标识，防止重叠
    private Paint paint, paint_item_bg;
    /**
     * Entries are shown in place, not copied; each entry's isAdd says whether it currently sits in
     * a row.
     */
    private ArrayList<TextSprite> list;//所有弹幕列表
    private boolean is_pause = false;

    public NewsFlyView(Context context) {
        super(context);
    }

    public NewsFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsFlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        // Runs before every constructor, so until init(...) replaces it, list is empty and
        // checkAdd() returns false.
        text_color = new int[]{Color.WHITE};//默认字体颜色，为白色
        list = new ArrayList<>();
        which_text = 0;//弹幕文本指针
    }

    private Handler handler = new Handler() {//通知UI线程重绘
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    /**
     * Builds list_fly and paints and starts the tick thread; frames must be nonzero, since
     * setFrames divides 1000 by it.
     */
    public void init(Context context, ArrayList<TextSprite> list, int frames, int rom) {
        setBackgroundColor(Color.TRANSPARENT);
        this.list = list;
        this.frames = frames;
        setFrames(frames);//设置帧率
        this.rom = rom;
        // Speeds are pixels per tick, so the on-screen rate also scales with the frame rate.
        min_speed = 1.3f;//初始化最大最小速度
        max_speed = 2.5f;
        max_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());//初始化字体大小
        min_text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        bitmap_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());//弹幕item的高度偏移

        text_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());//文本的左补白距离
        list_fly = new ArrayList<>();//弹幕列表初始化
        paint = new Paint();//划笔初始化
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);//抗锯齿
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());//弹幕间隔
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
        for (int i = 0; i < list_fly.size(); i++) {
            ArrayList<TextSprite> list_rom = list_fly.get(i);
            for (int j = 0; j < list_rom.size(); j++) {
                TextSprite ts = list_rom.get(j);
                if (ts == null)
                    continue;
                try {
                    RectF rect = new RectF(ts.getX(), ts.getY() - bitmap_height,
                            ts.getX() + ts.getLenght(),
                            ts.getY() - bitmap_height
                    );
                    canvas.drawRoundRect(rect, 0, 0, paint_item_bg);
                    paint.setTextSize(ts.getText_size());
                    paint.setColor(ts.getText_color());
                    // Baseline sits bitmap_height/4 above y, 7 px at 1x density.
                    canvas.drawText(ts.getText(), ts.getX() + text_left, ts.getY() - bitmap_height / 4, paint);
                } catch (NullPointerException e) {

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
     * Same timing as FlyView: poll for a nonzero width every 200ms, wait 600ms, then tick every
     * update_time ms, each until stop().
     */
    class Logic extends Thread {
        @Override
        public void run() {
            while (width == 0 && end) {
                width = getWidth();
                height = getHeight();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs only now because row positions come from height, which is 0 before layout; it
            // also rebuilds the rows and re-rolls speeds.
            setRom(rom);
            try {
                Thread.sleep(600);//线程延迟
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (end) {
                // Paused ticks neither move nor redraw, so sprites freeze while the thread keeps
                // sleeping.
                if (!is_pause) {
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

    /**
     * True if at least one entry is not on screen; false for an empty list, so that tick only
     * moves sprites.
     */
    private boolean checkAdd() {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isAdd()) {
                return true;
            }
        }
        return false;
    }


    private synchronized void logic() {
        // Spawn phase: at most one sprite per tick, and none while every entry is already showing.
        if (checkAdd() && list.size() > 0) {
            Random r = new Random();
            // 从随机一行开始，找到可以加入新弹幕的行
            int i = r.nextInt(is_add.length);
            // Scans each row once from the random start, wrapping past the last; with 4 rows,
            // start 3 and only row 1 free it checks 3, 0, 1 and stops. If none is free, i comes
            // back to the start row and fails the check below. nextInt needs at least one row.
            for (int j = 0; j < is_add.length; j++) {
                if (is_add[i])
                    break;
                i++;
                if (i == is_add.length)
                    i = 0;
            }
            if (is_add[i]) {
                // Wraps before reading, so between ticks the pointer can equal list.size().
                if (which_text >= list.size()) {
                    which_text = 0;
                }
                final TextSprite template = list.get(which_text);
                // Advances even when the entry is already showing and nothing spawns, so the next
                // tick tries the following entry.
                which_text++;//文本指针控制每一列
                if (template != null && !template.isAdd()) {
                    try {
                        // The entry itself moves to the right edge of the chosen row, overwriting
                        // its earlier position.
                        template.setX(width);
                        template.setY(rom_y[i]);
                        template.setSpeed_x(speed[i]);
                        int text_size = (int) (min_text_size + Math.random() * (max_text_size - min_text_size));
                        template.setText_size(text_size);
                        int which_color = (int) (Math.random() * text_color.length);
                        if (which_color == text_color.length) {
                            which_color--;
                        }
                        int color = text_color[which_color];
                        Paint paint = new Paint();
                        paint.setTextSize(text_size);
                        // Text width plus spacing, e.g. 300 px text with spacing 100 gives 400,
                        // leaving a 100 px gap before the next sprite in the row.
                        int length = (int) paint.measureText(template.getText()) + spacing;
                        if (length != 0) {
                            template.setLenght(length);
                            template.setWhich_rom(i);
                            ArrayList<TextSprite> list_rom = list_fly.get(i);
                            // Marked as showing so checkAdd() and later picks skip it until it
                            // leaves.
                            template.setIsAdd(true);
                            list_rom.add(template);
                            is_add[i] = false;
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        }

        // Move phase: drop the oldest sprite once its right edge is at or left of 0, flag rows
        // ready for another, then shift each sprite left by its row speed.
        for (int i = 0; i < list_fly.size(); i++) {
            ArrayList<TextSprite> list_rom = list_fly.get(i);//行
            if (list_rom.size() == 0)//如果一行没有内容，则代表此行可以增加弹幕
                is_add[i] = true;
            for (int j = 0; j < list_rom.size(); j++) {
                TextSprite ts = list_rom.get(j);
                if (ts == null) {
                    list_rom.remove(j);
                    j--;
                    continue;
                }
                try {
                    if (j == 0 && ts.getX() + ts.getLenght() <= 0) {//此行最早的弹幕是否已移出屏幕
                        // Frees the entry so checkAdd() counts it again and a later tick can pick
                        // it.
                        ts.setIsAdd(false);
                        list_rom.remove(j);
                        j--;
                    } else {//从原来的地方开始移位
                        // Flags the row on the tick the newest sprite's right edge crosses width:
                        // with width 1080, length 400 and speed 2, after 200 moves x is 680, 1080
                        // >= 1080 and 1078 < 1080 hold, so another sprite may spawn here from the
                        // next tick.
                        if (j == list_rom.size() - 1
                                && ts.getX() + ts.getLenght() >= width//右侧等式表示此次移动已经移入屏幕
                                && ts.getX() + ts.getLenght() - ts.getSpeed_x() < width) {//移动之前没有移入屏幕
                            is_add[i] = true;
                        }
                        ts.setX(ts.getX() - ts.getSpeed_x());
                    }
                } catch (NullPointerException e) {

                }

            }
        }
    }

    /**
     * Marks every on-screen entry as not showing, then empties list_fly; removing index i and
     * stepping back always takes the front row.
     */
    private void init() {
        if (list_fly != null) {
            for (int i = 0; i < list_fly.size(); i++) {
                for (TextSprite ts : list_fly.get(i)) {
                    ts.setIsAdd(false);
                }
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
        update_time = 1000 / frames;
    }

    public int getRom() {
        return rom;
    }

    /**
     * Recreates rom empty rows and lays them out: rom_h is height/4 (integer) divided by rom, and
     * row i's baseline is i + 2 rows plus 60% of a row down. Height 800 with 2 rows gives rom_h
     * 100 and baselines 260 and 360. Speeds are re-rolled between min_speed and max_speed.
     */
    public synchronized void setRom(int rom) {
        init();
        this.rom = rom;
        this.rom_y = new int[rom];
        speed = new float[rom];
        is_add = new boolean[rom];
        list_fly.clear();
        for (int i = 0; i < rom; i++) {
            list_fly.add(new ArrayList<TextSprite>());
        }
        int rom_h = (int) ((float) (this.height / 4) / rom);
        for (int i = 0; i < rom_y.length; i++) {
            rom_y[i] = (int) ((i + 2) * rom_h + rom_h * 0.6);
            float speed_x = (float) (min_speed + Math.random() * (max_speed - min_speed));
            speed[i] = speed_x;
            is_add[i] = true;
        }
    }

    public void stop() {
        // Logic leaves its loops after its current sleep; entries keep their current isAdd.
        end = false;
    }

    public void setPause(boolean pause) {
        is_pause = pause;
    }

    public synchronized void addData(TextSprite ts) {
        // Inserted one past the pointer's entry, so it is shown right after that one; at the end
        // when the pointer is past the last entry.
        list.add(Math.min(which_text + 1, list.size()), ts);
    }
}
