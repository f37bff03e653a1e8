/*
 * Draws each game frame onto a SurfaceView canvas from the shared PrankHouse state, and starts and
 * stops the RenderThread that calls onDraw as the surface appears and goes away. onDraw paints in
 * layers: a cached composite of the top icons, rebuilt only in certain flag states, then text
 * labels and bottom icons, grey-outs over item icons, a red frame around the selected grid cell,
 * filled rectangles from aboutRows, and last the script text revealed one character per frame.
 * String values in flagMap drive most of these choices, and a missing key is read as "0" or "-1".
 */
package jp.co.telladex.prankhouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private int drawCount = 0;
    /**
     * Frames since the current script text appeared; onDraw resets it to 0 whenever textLines[0]
     * is null.
     */
    private int textFrameCount = 0;
    final PrankHouse g;

    /**
     * Registers for surface callbacks and creates the first RenderThread, which stores the holder
     * into g.surfaceHolder; that thread is started only in surfaceCreated.
     */
    public GameView(PrankHouse prankhouse, Context context) {
        super(context);
        g = prankhouse;

        getHolder().addCallback(this);
        g.engine = new RenderThread(g, getHolder(), this);
    }

    /**
     * Draws every label of messageList and then every label of drawFlagList, in opaque RGB at
     * g.textSizeOffset, iterating over copies of both lists. It returns the same canvas, so it
     * works both on the screen canvas and on an offscreen composite.
     */
    private Canvas drawTextLabels(Canvas canvas) {
        ArrayList<TextLabel> messages = new ArrayList<>(g.messageList);
        ArrayList<TextLabel> flagLists = new ArrayList<>(g.drawFlagList);
        for (TextLabel label : messages) {
            int red = label.getRed();
            int green = label.getGreen();
            int blue = label.getBlue();
            String message = label.getText();
            int x = label.getX();
            int y = label.getY();
            Paint p = new Paint();
            p.setARGB(255, red, green, blue);
            p.setTextSize(g.textSizeOffset);
            p.setTypeface(Typeface.DEFAULT);
            p.setAntiAlias(true);
            canvas.drawText(message, x, y, p);
        }
        for (TextLabel label : flagLists) {
            int red = label.getRed();
            int green = label.getGreen();
            int blue = label.getBlue();
            String message = label.getText();
            int x = label.getX();
            int y = label.getY();
            Paint p = new Paint();
            p.setARGB(255, red, green, blue);
            p.setTextSize(g.textSizeOffset);
            p.setTypeface(Typeface.DEFAULT);
            p.setAntiAlias(true);
            canvas.drawText(message, x, y, p);
        }
        return canvas;
    }

    //  メイン画面描画
    public final void onDraw(Canvas canvas) {
        CellBounds cell = null;
        canvas.drawColor(Color.BLACK);
        try {
            // Snapshot copies, so the loops below iterate in TreeSet order without going through
            // the shared sets.
            TreeSet<Sprite> topicons = new TreeSet<>(g.topIcons);
            boolean flag2 = false;
            Bitmap bitmap = null;
            Paint p;

            TreeSet<Sprite> allgraphics = new TreeSet<>(g.bottomIcons);

            int group = g.findGroupIndex(g.scriptRow);
            int scene = g.findSceneIndex(g.scriptRow);

            // Rebuilds the top-icon composite when a tap is awaited and needsRedraw is set, or,
            // when no tap is awaited, when the row is in group 0 scene 0 or flag R22 is 1. A
            // non-numeric R22 throws, and the outer catch then skips the rest of this block for
            // the frame.
            flag2 = (g.awaitingTap && g.needsRedraw);
            flag2 = (group == 0 && scene == 0 && ! g.awaitingTap ? true : flag2);
            flag2 = (Integer.parseInt((String) (g.flagMap.get("R22") == null ? "0" : g.flagMap.get("R22"))) == 1 && ! g.awaitingTap ? true : flag2);
            int cnt = 0;

            // endingFlag suppresses one frame: it is cleared, and neither a rebuild nor the cached
            // background is drawn.
            if (g.endingFlag) {
                g.endingFlag = false;
            } else if (flag2) {
                // Each top icon is drawn straight to the screen and also layered into a fresh
                // offscreen bitmap on top of the previous composite. After the loop, bitmap holds
                // every icon in iteration order.
                for (Iterator<Sprite> iterator = topicons.iterator(); iterator.hasNext();) {
                    Sprite itemg = (Sprite)iterator.next();
                    // Counts icons whose column is 6 to 9; any such icon marks the popup as open
                    // below.
                    if (itemg.getColumn() == 6 || itemg.getColumn() == 7 || itemg.getColumn() == 8 || itemg.getColumn() == 9) {
                        cnt ++;
                    }
                    Bitmap bitmap2 = itemg.getBitmap();
                    float floatx = itemg.getX();
                    float floaty = itemg.getY();
                    p = null;
                    canvas.drawBitmap(bitmap2, floatx, floaty, p);
                    // The composite is the design area scaled by ratioW and ratioH plus 120 design
                    // units of height. For example, design height 320 at ratioH 1.5 gives 480 +
                    // 180 = 660 pixels.
                    Bitmap bmp = Bitmap.createBitmap(Math.round(g.screenDesignWidth * g.ratioW), Math.round(g.screenDesignHeight * g.ratioH) + Math.round(120.0F * g.ratioH), Bitmap.Config.ARGB_8888);
                    bitmap2 = itemg.getBitmap();
                    floatx = itemg.getX();
                    floaty = itemg.getY();
                    Canvas cv = new Canvas(bmp);
                    if (bitmap != null) {
                        p = null;
                        cv.drawBitmap(bitmap, new Matrix(), p);
                    }
                    // For a row-99 icon the labels are drawn into the composite beneath it. That
                    // is why labels are not drawn again on screen while popupOpen is set.
                    if (itemg.getRow()== 99) { // SimpleText (Name of item etc..)
                        cv = drawTextLabels(cv);
                    }
                    cv.drawBitmap(bitmap2, floatx, floaty, p);
                    bitmap = bmp;
                }
                // Popup branch: sets popupOpen and, when R23 is above 0, loads the icon for object
                // number R4 with the item id taken from flag I<R4>. For example, R4 "3" reads I3.
                if (cnt > 0) { // popup
                    g.popupOpen = true;
                    String flag5Value = (String) (g.flagMap.get("R23") == null ? "0" : g.flagMap.get("R23"));
                    int sceneNo = Integer.parseInt(flag5Value);
                    String sceneNoKey = (String) (g.flagMap.get("R4") == null ? "-1" : g.flagMap.get("R4"));
                    String itemKey = "I".concat(sceneNoKey);
                    String itemValue = (String) (g.flagMap.get(itemKey) == null ? "-1" : g.flagMap.get(itemKey));
                    if (sceneNo > 0) {
                        int objectNo = Integer.parseInt(sceneNoKey);
                        int itemId = Integer.parseInt(itemValue);
                        g.loadItemIcon(objectNo, itemId); // 画像表示実行判断処理
                    }
                    for (Map.Entry<String, Integer> entry : g.editTextManager.getFieldIds().entrySet()) {
                        int objectNo = Integer.parseInt(entry.getKey().toString());
                        final int resid = g.editTextManager.getFieldId(objectNo); // resid

                        // Edit fields are shown by posting to uiHandler rather than touching views
                        // here, because onDraw runs on the render thread.
                        g.uiHandler.post(new ShowEditTask(this, resid));
                    }
                } else { // hide
                    g.popupOpen = false;
                    // 強制的にソフトキーボードを非表示
                    for (Map.Entry<String, Integer> entry : g.editTextManager.getFieldIds().entrySet()) {
                        int i = Integer.parseInt(entry.getKey().toString());
                        final int resid = g.editTextManager.getFieldId(i); // resid

                        // Hiding the fields follows the same posting rule when no popup icon is
                        // present.
                        g.uiHandler.post(new HideEditTask(this, resid));
                    }
                }
                // Cached so later frames without a rebuild can draw it straight away. Before the
                // first rebuild, or after one with no top icons, it is unset and nothing is drawn.
                g.backgroundBitmap = bitmap;
                // Clearing needsRedraw means a composite built for an awaited tap is not rebuilt
                // until needsRedraw is set again.
                g.needsRedraw = false;
            } else if (g.backgroundBitmap != null) {
                // Frames without a rebuild draw the cached composite at the origin.
                canvas.drawBitmap(g.backgroundBitmap, 0.0F, 0.0F, null);
            }

            if (!g.popupOpen) {
                canvas = drawTextLabels(canvas);
            }
            // Bottom icons are drawn last in this block, above the composite and the labels.
            for (Iterator<Sprite> iterator = allgraphics.iterator(); iterator.hasNext();) {
                Sprite itemg = (Sprite)iterator.next();
                Bitmap bitmap2 = itemg.getBitmap();
                float floatx = itemg.getX();
                float floaty = itemg.getY();
                int graphicsI = itemg.getColumn();
                // Ids 14 and 15 are hidden when noLeftScene is set, and id 16 is hidden when
                // noBackScene is set.
                if(!((graphicsI == 14 || graphicsI == 15) && g.noLeftScene) && !(graphicsI == 16 && g.noBackScene)) {
                    canvas.drawBitmap(bitmap2, floatx, floaty, null);
                }
            }
        } catch (Exception serr) {
            // A failure in the layers above stops only those layers; the grey-out, selection
            // frame, rectangles and text below still draw.
            serr.printStackTrace();
        }
        //  アイテムグレーアウト
        HashMap<String, CellBounds> iconmap = new HashMap<>(g.itemIconMap);
        ArrayList<Integer> poprows = new ArrayList<>(g.popRows);
        for (Integer i : poprows) {
            String itemStr = "";
            String sub = "I" + i;
            if (Integer.parseInt((String) (g.flagMap.get(sub) == null ? "0" : g.flagMap.get(sub))) >= 10) {
                itemStr = g.itemIconPrefix + i.toString() + "_0"; // KEY
                cell = null;
                if(iconmap.containsKey(itemStr)){
                    cell = (CellBounds) iconmap.get(itemStr);
                }
                if (cell != null) {
                    int sidx = cell.getLeft();
                    int eidx = sidx + g.itemIconWidth;
                    int sidy = cell.getTop();
                    int eidy = sidy + g.itemIconHeight;
                    Paint p = new Paint();
                    p.setColor(Color.BLACK);
                    p.setAlpha(128); // 50%
                    canvas.drawRect(new Rect(sidx, sidy, eidx, eidy), p);
                }
            }
        }
        //	GridをSelectedしたAreaを表示する
        int SelectArea = Integer.parseInt((String) (g.flagMap.get("R3") == null ? "0" : g.flagMap.get("R3")));
        if (SelectArea > 0) {
            Paint p = new Paint();
            p.setStrokeWidth((float) g.itemOffsetX);
            p.setColor(Color.RED);
            if (SelectArea <= 8) {
                // For example, itemWidth 80 and R3 3 give a frame from x 160 to 240.
                int offset0 = SelectArea == 1 ? 0 : Math.round(g.itemWidth * (SelectArea - 1));
                int offset1 = Math.round(g.itemWidth * SelectArea);
                canvas.drawLine((float) offset0, 0, (float) offset1, 0, p);
                canvas.drawLine((float) offset0, g.itemHeight, (float) offset1, g.itemHeight, p);
                canvas.drawLine((float) offset0, 0, (float) offset0, g.itemHeight, p);
                canvas.drawLine((float) offset1, 0, (float) offset1, g.itemHeight, p);
            } else {
                // 2段目の列番号 (1～8)
                int SelectArea1_8 = (SelectArea - 1) % 8 + 1;
                int offset0 = SelectArea1_8 == 1 ? 0 : Math.round(g.itemWidth * (SelectArea1_8 - 1));
                int offset1 = Math.round(g.itemWidth * SelectArea1_8);
                canvas.drawLine((float) offset0, (float) g.itemHeight, (float) offset1, (float) g.itemHeight, p);
                canvas.drawLine((float) offset0, (float) (g.itemHeight * 2), (float) offset1, (float) (g.itemHeight * 2), p);
                canvas.drawLine((float) offset0, (float) g.itemHeight, (float) offset0, (float) (g.itemHeight * 2), p);
                // For column 1 the right edge is itemWidth itself; otherwise it matches offset1
                // above.
                offset1 = SelectArea1_8 == 1 ? g.itemWidth : Math.round(g.itemWidth * SelectArea1_8);
                canvas.drawLine((float) offset1, (float) g.itemHeight, (float) offset1, (float) (g.itemHeight * 2), p);
            }
        }

        //	指定された矩形を塗りつぶし表示
        ArrayList<String> al = new ArrayList<>(g.aboutRows);
        for(String s : al) {
            String[] elements = PrankHouse.splitArgs(s);
            int x0 = Integer.parseInt(elements[0]);
            int y0 = Integer.parseInt(elements[1]);
            int x1 = Integer.parseInt(elements[2]);
            int y1 = Integer.parseInt(elements[3]);
            int a = Integer.parseInt(elements[4]);
            int r = Integer.parseInt(elements[5]);
            // This local g holds the green channel and hides the PrankHouse field for the rest of
            // the loop body.
            int g = Integer.parseInt(elements[6]);
            int b = Integer.parseInt(elements[7]);
            Paint p = new Paint();
            Rect rect = new Rect(x0, y0, x1, y0 + y1);
            p.setARGB(a, r, g, b);
            canvas.drawRect(rect, p);
        }

        //	スクリプトのテキスト表示
        try {
            // Typewriter text: textCursor grows by one each frame and is capped at the combined
            // length of both lines.
            if (g.textLines[0] != null) {
                g.textCursor = g.textCursor + 1;
                textFrameCount ++;
                int len0, len1;
                len0 = (g.textLines[0] != null) ? g.textLines[0].length() : 0;
                len1 = (g.textLines[1] != null) ? g.textLines[1].length() : 0;
                int whole = len0 + len1;
                g.textCursor = g.textCursor < whole ? g.textCursor : whole;
                // isReading stays true until the last character is shown, and the tick sound plays
                // only on those frames, and only when soundEnabled is set.
                boolean isReading = (g.textCursor < whole);
                //	分割第1行目
                Paint p = new Paint();
                p.setARGB(255, 255, 255, 255);
                p.setTextSize(g.textSizeOffset);
                p.setTypeface(Typeface.DEFAULT);
                p.setAntiAlias(true);
                int sidx = 0;
                String tmpbuffer = "";
                // For example, with len0 10, len1 5 and cursor 12, line one shows all 10
                // characters and line two its first 2.
                if (g.textCursor >= len0) {	// 1行目の表示完了
                    tmpbuffer = g.textLines[0].substring(sidx, len0);
                } else {			// もし一部表示
                    if (isReading && g.soundEnabled) {
                        SoundPlayer.playDefaultSound();
                    }
                    tmpbuffer = g.textLines[0].substring(sidx, g.textCursor);
                }
                int sidx0 = Math.round(5 * g.ratioW);
                // The text sits below the scaled design area and the 120-unit band, shifted by
                // topOffset. The second line is textSizeOffset + 5 pixels lower.
                int sidy0 = Math.round(g.topOffset + Math.round(120.0F * g.ratioH) + Math.round(g.screenDesignHeight * g.ratioH));
                canvas.drawText(tmpbuffer, (float)sidx0, (float)sidy0, p);
                //	分割第2行目
                if (g.textLines[1] != null) {
                    int tsidx0 = g.textCursor - len0;
                    if (tsidx0 > 0) {
                        if (isReading && g.soundEnabled) {
                            SoundPlayer.playDefaultSound();
                        }
                        tmpbuffer = g.textLines[1].substring(0, tsidx0);
                        canvas.drawText(tmpbuffer, (float) sidx0, (float) (sidy0 + g.textSizeOffset + 5), p);
                    }
                }
            } else {
                this.textFrameCount = 0;
            }
        } catch(Exception e) {
        }
        //	テキスト表示ここまで
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * A Thread can be started only once, so a terminated engine from an earlier surface is
     * replaced before start. The engine made in the constructor is started here the first time.
     */
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (g.engine.getState() == Thread.State.TERMINATED) {
            g.engine = new RenderThread(g, getHolder(), this);
        }
        g.engine.setRunning(true);
        g.engine.start();
    }

    /**
     * Stops the render loop and waits for the thread to end, retrying the join after each
     * interrupt, so no frame touches the surface after this returns.
     */
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Boolean flag = true;
        g.engine.setRunning(false);
        while(flag) {
            try {
                g.engine.join();
                flag = false;
            } catch (InterruptedException ex) {
            }
        }

    }

}
