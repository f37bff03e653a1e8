/*
 * Game loop thread. On each due frame it locks the surface canvas and, while holding the
 * surfaceHolder monitor, updates nav buttons, draws through GameView.onDraw, advances startup
 * state, and then runs script lines until one stops execution. startRow moves from 1 (load the
 * script) to 2 (enter the first label) to 3 (steady state). The canvas is posted in a finally
 * block, so it is released even if drawing or scripting throws.
 */
package jp.co.telladex.prankhouse;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class RenderThread extends Thread {
    private volatile boolean running = false;
    private GameView view;
    private PrankHouse g;

    public RenderThread(PrankHouse main, SurfaceHolder surfaceHolder, GameView panel) {
        g = main;
        g.surfaceHolder = surfaceHolder;
        view = panel;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    public final void run() {
        Canvas c;
        // When FrameTimer says no frame is due, a pass only clears scriptContinue, so script lines
        // run only on drawn frames.
        boolean draw = true;
        FrameTimer ft = new FrameTimer();
        while(running) {
            g.scriptContinue = false;
            c = null;
            if (draw) try {
                c = g.surfaceHolder.lockCanvas(null);
                synchronized (g.surfaceHolder) {
                    g.updateNavButtons();
                    view.onDraw(c);

                    // 1: スクリプト読込, 2: 開始シーン設定, 3: シーン検索
                    switch (g.startRow) {
                        case 1:
                            g.loadScript();
                            // sceneRows is a sorted copy, so labelRows keeps its order. Setting
                            // scriptRow to -1 lets the first increment read row 0.
                            g.sceneRows = g.labelRows.clone();
                            Arrays.sort(g.sceneRows);
                            g.scriptRow = -1;
                            g.startRow = 2;
                            break;
                        case 2:
                            g.sceneChanged = true;
                            // The first line executed is the one after labelRows[0], because the
                            // loop below increments before reading.
                            g.scriptRow = g.labelRows[0];
                            g.startRow = 3;
                            // 3 へそのまま続行
                        case 3:
                            if (g.sceneChanged) {
                                g.sceneChanged = false;
                                g.recordCallRows(g.scriptRow);
                            }
                            break;
                        default :
                            break;
                    }
                    if (! g.awaitingTap) {
                        g.waitingInput = true;

                        // Reads one row at a time, using rowRanges[row] as start and end offsets
                        // into the script text, until analyzeScriptLine sets awaitingTap,
                        // loopActive or scriptContinue.
                        while (! g.awaitingTap && ! g.loopActive && ! g.scriptContinue) {
                            g.scriptRow ++;
                            int sidx = g.rowRanges[g.scriptRow][0];
                            int eidx = g.rowRanges[g.scriptRow][1];
                            String line = g.readScriptText(sidx, eidx);
                            g.analyzeScriptLine(line);
                        }
                        if (g.loopActive) {
                            g.loopActive = false;
                            g.flagDepth ++;
                        }
                    }
                }
            } finally {
                if (c != null) {
                    g.surfaceHolder.unlockCanvasAndPost(c);
                }
            }
            draw = ft.isFrameDue();
        }
    }
}
