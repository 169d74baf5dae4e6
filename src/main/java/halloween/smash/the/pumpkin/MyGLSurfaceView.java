package halloween.smash.the.pumpkin;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * GL surface that turns touches into game input: pumpkin hits, end-of-game menu choices and drag
 * rotation. Game state lives on the renderer and is changed here from the UI thread.
 */
public class MyGLSurfaceView extends GLSurfaceView {

    public final MyGLRenderer mRenderer;
    SoundPool sp;
    int soundId;
    float touchedX;
    float touchedY;
    Context ctx;
    int numberTaps;


    public static long lastSquareClicked;
    public static long lastTap;
    public static long lastColorChange;
    public static long tapSongTime;
    public static long tapSongTimeAnterior;

    public static int latencia = 224;
    public static int silencioInicial = 27;
    ArrayList<Integer> datosLatencia;

    public MyGLSurfaceView(Context context) {
        super(context);
        ctx = context;

        // Create an OpenGL ES 2.0 context
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        mRenderer = new MyGLRenderer(context);
        setRenderer(mRenderer);
        datosLatencia = new ArrayList<Integer>();
    }


    private float mPreviousX;
    private float mPreviousY;
    private final float TOUCH_SCALE_FACTOR = 0.5625f;

    String TAG = "libPD";

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        long timeNow = SystemClock.elapsedRealtime();

        // MotionEvent reports input details from the touch screen
        // and other input controls.

        float x = e.getX();
        float y = e.getY();

        touchedX = e.getX();
        touchedY = e.getY();

        if(mRenderer.gameOver && !mRenderer.showingDialogFinPartida){
            Log.e("menu", "puta" + mRenderer.gameOver);
            menuClicked(timeNow); //Controla los clicks al menu del final de la partida

        }


        try {
            if (!mRenderer.gameOver && MediaPlayerRegistry.player != null && MediaPlayerRegistry.player.isPlaying()) {
                tapSongTime = MediaPlayerRegistry.player.getCurrentPosition();

                // Ignore taps closer than 150 ms (in song time) to the previous one
                if (tapSongTime - tapSongTimeAnterior > 150 || tapSongTime - tapSongTimeAnterior < -150) {
                    tapSongTimeAnterior = tapSongTime;

                    System.out.println("translation antes ," + mRenderer.mSquareTranslationMatrix[12] + "," + mRenderer.mSquareTranslationMatrix[13]);

                    // A tap on a drawn pumpkin goes on to the bomb, shrink, scoring and movement
                    // branch below; any other tap in song time sets lastError and out.
                    boolean clicked = getCasillaPulsada(timeNow);

                    if (clicked) {

                        if (mRenderer.beatBomb) {
                            mRenderer.lives--;
                            if(mRenderer.lives == 0) {
                                mRenderer.gameOver = true;
                                Constants.times[Constants.LAST_GAME_OVER] = timeNow;
                            }
                            mRenderer.combo = 0;
                            mRenderer.beatBomb = false;
                            mRenderer.deathByBomb = true;
                        } else if (mRenderer.drawMakeSmaller) {
                            mRenderer.smallerNow = true;
                            mRenderer.drawMakeSmaller = false;
                            Constants.times[Constants.LAST_SMALLER_BEGIN] = timeNow;
                        }

                        lastSquareClicked = timeNow;

                        int patt = 0;
                        if (mRenderer.patternBeats != null)
                            patt = mRenderer.patternBeats[mRenderer.currentBeat % mRenderer.patternBeats.length];

                        // Offset of the tap from the nearest beat, after removing the pattern
                        // offset, output latency and leading silence. Java's % keeps the sign of
                        // the dividend, so timeOneBeat is added to keep a tap before the first
                        // beat at a phase from 0 up.
                        long beatAccuracy = ((tapSongTimeAnterior - patt - latencia - silencioInicial) % mRenderer.timeOneBeat + mRenderer.timeOneBeat) % mRenderer.timeOneBeat;

                        // Counts as on beat within 60 ms after a beat (small remainder) or 60 ms
                        // before the next one (remainder near timeOneBeat). For example, with
                        // timeOneBeat 500, remainders 0..59 and 441..499 score.
                        if ((mRenderer.playing && beatAccuracy < 60) || (mRenderer.playing && beatAccuracy > mRenderer.timeOneBeat - 60)) {
                            mRenderer.scoreStage = mRenderer.scoreStage + 1 + mRenderer.extraPoints;
                            mRenderer.combo++;
                        }

                        if (mRenderer.playing) {
                            mRenderer.randomSquareMovement(timeNow, tapSongTime);
                        }
                    } else {
                        mRenderer.lastError = timeNow;
                        mRenderer.out = true;
                    }

                }
            }
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }

        // Any touch ends calibration, whether or not the song is playing.
        if (mRenderer.calibrating) {
            Constants.times[Constants.END_CALIBRATION] = timeNow;
            mRenderer.calibrating = false;
        }

        // Only drags rotate; down and up events just record the position below, so the next move
        // measures from where the finger landed.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:

                float dx = x - mPreviousX;
                float dy = y - mPreviousY;

                // reverse direction of rotation above the mid-line
                if (y > getHeight() / 2) {
                    dx = dx * -1;
                }

                // reverse direction of rotation to left of the mid-line
                if (x < getWidth() / 2) {
                    dy = dy * -1;
                }

                mRenderer.setAngle(
                        mRenderer.getAngle() +
                                ((dx + dy) * TOUCH_SCALE_FACTOR));  // = 180.0f / 320
                requestRender();
        }

        // Stored on every event, not only moves, so the first move of a new gesture does not jump
        // from the last gesture's end.
        mPreviousX = x;
        mPreviousY = y;

        return true;
    }

    /**
     * Tests the tap against all 12 pumpkins using a 0.2 world-unit square around each translation.
     * A hit on a drawn pumpkin mashes it and records the time; hitting a bomb costs a life and a
     * countdown point, and a normal pumpkin scores and slows the beat by 30 ms until it reaches
     * 1500, then adds to countdown. Tapping an empty slot costs 2, an already mashed one costs 1.
     * Returns true when a drawn pumpkin was hit.
     */
    public boolean getCasillaPulsada(long tapedTime){
        boolean casillaPulsada = false;
        if (mRenderer != null && mRenderer.translationsPumpkins != null){
            //TODO metelo en una lista de calabazas y si no salian no las metas. también las calabazas bomba, ahora se supone que todas estan siendo pintadas
            for(int i = 0; i<12 ; i++){//bucle tocadas y detecta la casilla tocada
                // Same screen point every pass, so the conversion gives the same result on each
                // iteration.
                float[] coordenadasPulsadas = mRenderer.GetWorldCoords((int) touchedX, (int)touchedY);
                float x2 = coordenadasPulsadas[0];
                float y2 = coordenadasPulsadas[1];
                // Elements 12 and 13 of a column-major 4x4 matrix are the X and Y translation.
                float x1 = mRenderer.translationsPumpkins[i][12];
                float y1 = mRenderer.translationsPumpkins[i][13];
                float clicado = 0.2f;

                if (x2 > x1 - clicado && x2 < x1 + clicado
                        && y2 > y1 - clicado && y2 < y1 + clicado){

                    Log.e("tocada casilla ..->", "....." +i);

                    if(mRenderer.drawedPumpkins[i][Constants.DRAW_STATE] == Constants.DRAWED){
                        if(mRenderer.drawedPumpkins[i][Constants.PUMPKIN_TYPE] == Constants.BOMB){
                            mRenderer.lives--;
                            mRenderer.countdown--;
                        }else{
                            mRenderer.scoreStage++;
                            if(mRenderer.timeOneBeat < 1500){
                                mRenderer.timeOneBeat += 30;
                            }else{
                                mRenderer.countdown ++;
                            }
                        }

                        mRenderer.drawedPumpkins[i][Constants.DRAW_STATE] = Constants.MASHED;
                        mRenderer.drawedPumpkins[i][Constants.TIME_SMASHED] = tapedTime; //apunto el momento en que se aplasta
                        casillaPulsada = true;

                    }else if(mRenderer.drawedPumpkins[i][Constants.DRAW_STATE] == Constants.NONE){
                        // More than one pumpkin can match when their squares overlap, and each
                        // match changes countdown.
                        mRenderer.countdown = mRenderer.countdown -2;
                    }else if(mRenderer.drawedPumpkins[i][Constants.DRAW_STATE] == Constants.MASHED){
                        //se pega un tiro en el pie, un mas dos menos.
                        mRenderer.countdown--;
                    }


                }

            }
        }

        return casillaPulsada;
    }

    /**
     * Hit test against the single square; the hit box halves to 0.1 while smallerNow is set so the
     * shrunken square needs a closer tap.
     */
    public boolean isSquareClicked(){
        boolean clicked = false;

        float[] coordenadasPulsadas = mRenderer.GetWorldCoords((int) touchedX, (int)touchedY);

        float x2 = coordenadasPulsadas[0];
        float y2 = coordenadasPulsadas[1];
        float x1 = mRenderer.mSquareTranslationMatrix[12];
        float y1 = mRenderer.mSquareTranslationMatrix[13];


        float clicado = 0.2f;

        if(mRenderer.smallerNow == true){
            clicado = 0.1f;
        }

        if (x2 > x1 - clicado && x2 < x1 + clicado
                && y2 > y1 - clicado && y2 < y1 + clicado){
            clicked = true;
        }

        if(mRenderer.playing){
            Log.e("tocado..->", "worldX " + x2 + ", translate X " +x1 + " worldY "+y2+" translate Y " + y1);
        }



        float notaX, notaY;

        notaX = 0.1f;
        notaY = 0.1f;

        if(x2 > Constants.coordenadasNotaBorrar[0] - notaX && x2 < Constants.coordenadasNotaBorrar[0] + notaX
                && y2 > Constants.coordenadasNotaBorrar[1] - notaY && y2 < Constants.coordenadasNotaBorrar[1] + notaY){
            Log.e("sodgjsioudgisdug" , "notaaaaaa");
        }


        return clicked;
    }

    /**
     * Menu items are matched with their stored coordinates as the top-right corner, extending
     * MENUITEM_WIDTH left and MENUITEM_HEIGHT down. The checks are independent, so overlapping
     * items can all be selected by one tap.
     */
    public void menuClicked(long timeNow) {

        float[] coordenadasPulsadas = mRenderer.GetWorldCoords((int) touchedX, (int)touchedY);

        float x2 = coordenadasPulsadas[0];
        float y2 = coordenadasPulsadas[1];

        float x1, y1, itemWidth, itemHeight;

        //if PLAY_AGAIN selected
        x1 = Constants.menuCoords[Constants.PLAY_AGAIN_X];
        y1 = Constants.menuCoords[Constants.PLAY_AGAIN_Y];
        itemWidth = Constants.MENUITEM_WIDTH;
        itemHeight = Constants.MENUITEM_HEIGHT;

        if(x2 < x1 && x2 > x1-itemWidth && y2 < y1 && y2 > y1-itemHeight ){
            Log.e("seleccionadoo .-.-.-.->", "Play Again!!!");
            Constants.times[Constants.PLAY_AGAIN_SELECTED] = timeNow;
            mRenderer.playAgain = true;
        }



        //if RANKING selected
        x1 = Constants.menuCoords[Constants.RANKING_X];
        y1 = Constants.menuCoords[Constants.RANKING_Y];

        if(x2 < x1 && x2 > x1-itemWidth && y2 < y1 && y2 > y1-itemHeight ){
            Log.e("seleccionado .-.-.-.->", "Ranking!!!");
            Constants.times[Constants.RANKING_SELECTED] = timeNow;
            mRenderer.showGlobalRanking = true;
        }

        //if share score selected
        x1 = Constants.menuCoords[Constants.SHARE_SCORE_X];
        y1 = Constants.menuCoords[Constants.SHARE_SCORE_Y];

        if(x2 < x1 && x2 > x1-itemWidth && y2 < y1 && y2 > y1-itemHeight ){
            Log.e("seleccionado .-.-.-.->", "Share score!!!");
            Constants.times[Constants.SHARE_SCORE_SELECTED] = timeNow;
            mRenderer.shareScore = true;
        }
    }


    private void pickColor() {
        queueEvent(new Runnable() {
            @Override
            public void run() {

                // get pixel color at the specified coordinate
                ByteBuffer pixelBuffer = ByteBuffer.allocate(4); // 1*1 pixel of 4 bytes: RGBA
                pixelBuffer.order(ByteOrder.nativeOrder());
                pixelBuffer.position(0);
                // Reads a 20x20 block into a 4-byte buffer; GL reads must run on the renderer
                // thread, hence queueEvent.
                GLES20.glReadPixels((int)touchedX, (int)touchedY, 20,20, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                System.out.println("colors: " + Arrays.toString(pixelBuffer.array()));


            }

        });
    }

    /**
     * Drops every reading equal to the maximum or the minimum, then takes the middle of the rest
     * sorted in descending order. The array is sized size-2, so fewer than two readings throw; if
     * all readings are equal nothing is left and the index into the empty array throws.
     */
    private int calcularLatenciaMedia() {
        int media, numeros[] = new int[datosLatencia.size() - 2];
        int max = 0;
        int min = 2000;

        for (int latencia : datosLatencia) {
            if (latencia > max) max = latencia;
            if (latencia < min) min = latencia;
        }

        int i = 0;
        for (int latencia : datosLatencia) {
            if (latencia != max && latencia != min) {
                numeros[i] = latencia;
                i++;
            }
        }

        int[] numeredos = new int[i];
        System.arraycopy(numeros, 0, numeredos, 0, i);

        bubbleSort(numeredos);

        // For an even count this picks the lower of the two middle values, because the sort is
        // descending.
        media = numeredos[numeredos.length / 2];

        return media;
    }

    /**
     * Descending sort; keeps passing until one pass makes no swap.
     */
    public static void bubbleSort(int[] num) {
        int j;
        boolean flag = true;   // set flag to true to begin first pass
        int temp;   //holding variable

        while (flag) {
            flag = false;    //set flag to false awaiting a possible swap
            for (j = 0; j < num.length - 1; j++) {
                if (num[j] < num[j + 1])   // change to > for ascending sort
                {
                    temp = num[j];                //swap elements
                    num[j] = num[j + 1];
                    num[j + 1] = temp;
                    flag = true;              //shows a swap occurred
                }
            }
        }
    }



    public void setBackgroundColor ()
    {
        // Clears with the previous clear colour; the new colour takes effect on the next clear.
        GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT );
        String backgroundColorHexa = "#0077AB";
        int intColor = Color.parseColor(backgroundColorHexa);
        GLES20.glClearColor(Color.red(intColor)/255.0f, Color.green(intColor)/255.0f, Color.blue(intColor)/255.0f, 1);
    }

}
