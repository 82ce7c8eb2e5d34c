/*
 * Plays a slideshow of clips in step with a looping music track. Each clip becomes a ClipView that
 * a tween timeline slides across an absolute container, while two stacked background images
 * crossfade. The timeline runs from a chosen starting clip to the last one, and when it completes
 * it is rebuilt at clip zero. A background thread ticks the shared TweenManager on the UI thread
 * about sixty times a second. Audio position is derived from the clip index times a fixed
 * seconds-per-clip value, so play, seek and slider moves keep the music and the pictures aligned.
 */
package com.syderel.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.syderel.logic.Clip;
import com.syderel.sepya.R;
import com.syderel.utils.AndroUI;
import com.syderel.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SepyaPlayerView extends RelativeLayout implements MediaPlayer.OnPreparedListener, ViewTreeObserver.OnGlobalLayoutListener {

    private AbsoluteLayout container;
    private RelativeLayout containerLayout;
    private ImageView imgFrontBackground;
    private ImageView imgBackBackground;
    private ImageView imagePlay;
    private View viewRoot;
    /**
     * Volatile because the animation thread reads it in its loop while the UI thread writes it in
     * setAnimationThread and stopAnimationThread.
     */
    private volatile boolean isAnimationRunning = true;
    /**
     * Sequence of per-clip timelines starting at step; stays null until buildAnimation runs with a
     * valid index.
     */
    private Timeline timeline = null;
    private ArrayList<Clip> clipsShow = new ArrayList<>();
    private SeekBar seekBar =null;
    private TweenManager tm;
    private MediaPlayer audioPlayer;
    /**
     * Set only when audioPlayer holds a ready player; buildAnimation reads it before touching the
     * audio position.
     */
    private boolean prepared = false;
    private Thread thread = null;
    /**
     * Kept even when no player exists, so getVolume still reports the last requested value.
     */
    private float volume = 1f;
    private DiscreteSeekBar slider = null;
    /**
     * Index of the clip shown or to start from; the audio offset for play is step times timeClip
     * seconds.
     */
    private int step = 0;
    //Segundos de clip
    private float timeClip = (float)(6);
    private String pathFileLocal = "";

    public SepyaPlayerView(Context context) {
        super(context);
        init(null, 0);
    }

    public SepyaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SepyaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        if (!isInEditMode()){
        }

        //Obtenemos el layout mediante el contexto
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflamos el layout al view especificado
        viewRoot = li.inflate(R.layout.sepya_player_view, this, true);

        container = (AbsoluteLayout)viewRoot.findViewById(R.id.containerPlayerView);
        containerLayout =(RelativeLayout)viewRoot.findViewById(R.id.containerLayoutPlayer);
        imgFrontBackground = (ImageView)viewRoot.findViewById(R.id.frontBackground);
        imgBackBackground = (ImageView)viewRoot.findViewById(R.id.backBackground);
        imagePlay = (ImageView)viewRoot.findViewById(R.id.imagePlayBaul);

        // A tap on the container cycles the state: not started leads to play, paused leads to
        // resume, and running leads to pause. Taps do nothing until a timeline exists.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeline!=null){
                    // A paused timeline also reports started, so isPaused must be tested before
                    // the general isStarted branch.
                    if(!timeline.isStarted() ) {
                        play();
                    } else if(timeline.isPaused()){
                        resume();
                    } else if (timeline.isStarted()){
                        pause();
                    } else if (timeline.isFinished()){
                    }
                }
            }
        });

        // initialize loads the bundled loop, then setTweenEngine creates the manager and starts
        // the ticking thread.
        initialize();
        setTweenEngine();

    }

    /**
     * Replaces any current player with the bundled raw loop.
     */
    public void initialize(){
        // The old player is released before its reference is overwritten, so its native resources
        // are freed.
        if(audioPlayer!=null){
            audioPlayer.release();
        }
        //Creamos el audioPlayer. Indicamos la url del sonido
        audioPlayer = MediaPlayer.create(getContext(), R.raw.loop_sepya_beligerante);
        //Indicamos el tipo de stream
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //Ponemos el loop a true
        audioPlayer.setLooping(true);
        //implementamos estos metodos de la interfaz.
        audioPlayer.setOnPreparedListener(this);
        // create() returns the player already prepared, so onPrepared is not called for it
        prepared = true;

        container = (AbsoluteLayout)viewRoot.findViewById(R.id.containerPlayerView);
        containerLayout =(RelativeLayout)viewRoot.findViewById(R.id.containerLayoutPlayer);
        imgFrontBackground = (ImageView)viewRoot.findViewById(R.id.frontBackground);
        imgBackBackground = (ImageView)viewRoot.findViewById(R.id.backBackground);
        imagePlay = (ImageView)viewRoot.findViewById(R.id.imagePlayBaul);


        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeline!=null){
                    if(!timeline.isStarted() ) {
                        play();
                    } else if(timeline.isPaused()){
                        resume();
                    } else if (timeline.isStarted()){
                        pause();
                    } else if (timeline.isFinished()){
                    }
                }
            }
        });

    }

    /**
     * Builds the player from a local path or URI string. MediaPlayer.create returns null when the
     * source can't be read, which leaves audioPlayer null and prepared false.
     */
    public void initialize(String path){
        pathFileLocal = path;
        Log.d("Path file","a"+pathFileLocal+"a");
        if(audioPlayer!=null){
            audioPlayer.release();
        }

        //Creamos el audioPlayer. Indicamos la url del sonido; null si el archivo no se puede leer
        audioPlayer = MediaPlayer.create(getContext(), Uri.parse(pathFileLocal));
        // prepared is cleared first, so a failed create leaves the view marked unprepared.
        prepared = false;
        if(audioPlayer!=null){
            //Indicamos el tipo de stream
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //Ponemos el loop a true
            audioPlayer.setLooping(true);
            //implementamos estos metodos de la interfaz.
            audioPlayer.setOnPreparedListener(this);
            // create() returns the player already prepared, so onPrepared is not called for it
            prepared = true;
        }
    }

    /**
     * The old player is released and cleared at once, so nothing uses a released player while the
     * download runs. The second runnable downloads the file and creates the player; the third
     * attaches the listener, marks the view prepared and then calls onPostExecute whether or not a
     * player was created.
     */
    public void initialize(final String url, Runnable onPreExecute, final Runnable onPostExecute){
        if(audioPlayer!=null){
            audioPlayer.release();
            audioPlayer = null;
            prepared = false;
        }
        AndroUI.getInstance().executeAsync(onPreExecute, new Runnable() {
            @Override
            public void run() {

                // Every URL whose extension matches maps to the same file, so each download
                // overwrites the previous one.
                pathFileLocal = getPathAudioDownloded(getContext(),url);
                Log.d("Url mediaPlayer",url+" payh "+pathFileLocal);
                //Descargamos el archivo
                AndroUI.downloadFile(getContext(), url, new File(pathFileLocal));

                //Creamos el audioPlayer. Indicamos la url del sonido; null si el archivo no se puede leer
                audioPlayer = MediaPlayer.create(getContext(), Uri.parse(pathFileLocal));
                if(audioPlayer!=null){
                    //Indicamos el tipo de stream
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    //Ponemos el loop a true
                    audioPlayer.setLooping(true);
                }

            }
        }, new Runnable() {
            @Override
            public void run() {
                if(audioPlayer!=null){
                    audioPlayer.setOnPreparedListener(SepyaPlayerView .this);
                    prepared = true;
                }
                onPostExecute.run();
            }
        });

    }

    /**
     * Needs a parent view. The parent, the container and the inner layout all receive the same
     * height by changing their layout params in place.
     */
    public void setHeight(int height){

        //set height on parent of this view and on the containers
        ((View)getParent()).getLayoutParams().height = height;
        container.getLayoutParams().height = height;
        containerLayout.getLayoutParams().height = height;
    }

    /**
     * The accessor is registered for ViewContainer, so every Tween.set or Tween.to on a
     * ViewContainer target goes through it. POSITION_XY needs two values, which is well within the
     * limit of five.
     */
    private void setTweenEngine() {
        tm = new TweenManager();
        setAnimationThread();
        Tween.registerAccessor(ViewContainer.class, new ViewContainerAccessor());
        Tween.setCombinedAttributesLimit(5);
    }

    /**
     * Kills all running tweens and the old timeline, realigns the audio when it is playing, then
     * builds one sequence from clip progress through the last clip without starting it.
     */
    private void buildAnimation(int progress){

        //Show icon paly
        imagePlay.setVisibility(VISIBLE);

        tm.killAll();
        if(timeline!=null){
            timeline.kill();
        }

        int offset= 0;
        // The audio is only moved when it is playing. Example: progress 12, timeClip 6 and a
        // duration of 60000 ms give 72000 % 60000 = 12000 ms. When the music is not playing, play
        // seeks to the step offset instead.
        if(isPrepared() && audioPlayer.isPlaying()){
            //Pausa la musica
            audioPlayer.pause();
            //Obtenemos la duración de la musica
            int limit = audioPlayer.getDuration();
            //Corregimos la posición para que se reproduzca la deseada
            offset = ((int)(timeClip*progress)*1000);
            // The zero check avoids a modulo by zero when the duration is unknown.
            offset = (limit !=0)?offset % limit: 0;
            //Establecemos la posición corregida en el audioPlayer
            audioPlayer.seekTo(offset);
        }

        // progress must be a non-negative index below the clip count. Otherwise an alert is shown
        // and the timeline stays killed.
        if(clipsShow.size()>progress) {
            step = progress;
            Clip clip = clipsShow.get(progress);

            // Preloads the first clip's background. Image clips load their URL into both layers,
            // while text clips put a fixed drawable on the back layer only.
            if (clip.isImageClip()) {
                //seteamos las imagenes de la nueva animacion
                ImageLoader.getInstance().displayImage(clipsShow.get(progress).getUrl(), imgBackBackground);
                ImageLoader.getInstance().displayImage(clipsShow.get(progress).getUrl(), imgFrontBackground);

            } else {
                imgBackBackground.setImageResource(R.drawable.background_text_clip);
            }

            timeline = Timeline.createSequence();
            // Removes the ClipViews left from the previous build before animateClip adds one view
            // for each remaining clip.
            container.removeAllViews();
            // Every remaining clip adds its view now, so the container holds all of them at once;
            // pushPause(0f) adds a zero-length gap between clips.
            for (int i = progress; i < clipsShow.size(); i++) {
                Clip clipAnim = clipsShow.get(i);
                Timeline temp = animateClip(clipAnim);
                timeline.push(temp).pushPause(0f);
            }

            // On completion the progress jumps to the clip count, and the timeline is rebuilt at
            // clip 0 without starting. buildAnimation leaves the play icon visible, so the next
            // tap starts again.
            timeline.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    setProgress(clipsShow.size());
                    buildAnimation(0);
                }
            }).setCallbackTriggers(TweenCallback.COMPLETE);

        } else {
            AndroUI.getInstance().showAlertMessage(getContext(),"No hay clips","No se han cargado los clips a mostrar");
        }

    }

    /**
     * Starts the timeline on the shared manager and restarts the audio at the offset for step.
     * Example: step 2 seeks to 12000 ms. Nothing happens while timeline is null.
     */
    public void play(){

        if(timeline!=null ){
            imagePlay.setVisibility(GONE);
            timeline.start(tm);
            if(audioPlayer!=null && audioPlayer.isPlaying()){
                audioPlayer.pause();
            }

            if(audioPlayer!=null){
                audioPlayer.seekTo((int)(step*timeClip*1000));
                audioPlayer.start();
            }
        }
    }

    /**
     * Hides the icon at once; the start runs on the UI thread after the delay. The audio starts
     * only if the timeline is not paused when the delay ends.
     */
    public void play(float secondsDelay){
        imagePlay.setVisibility(GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                timeline.start(tm);
                if(audioPlayer.isPlaying()){
                    audioPlayer.pause();
                }

                audioPlayer.seekTo((int)(step*timeClip*1000));

                if(!timeline.isPaused()){
                    audioPlayer.start();
                }
            }
        },(long)(secondsDelay*1000));

    }

    /**
     * Continues both the timeline and the music from where they paused. Requires a non-null
     * timeline and player.
     */
    public void resume(){
        imagePlay.setVisibility(GONE);
        timeline.resume();

        //Correcion para que en los pausas no se desfase el sonido con la imagen
        audioPlayer.seekTo(audioPlayer.getCurrentPosition());
        audioPlayer.start();
    }

    /**
     * Shows the play icon; guards both the timeline and the player against null.
     */
    public void pause(){

        imagePlay.setVisibility(VISIBLE);
        if(timeline!=null) {
            timeline.pause();
        }
        if(audioPlayer!=null && audioPlayer.isPlaying()){
            audioPlayer.pause();
        }
    }

    public boolean isRunning(){
        // True only while the timeline is started, not paused and not finished. Requires a
        // non-null timeline.
        return !timeline.isPaused() && timeline.isStarted()&& !timeline.isFinished();
    }

    public int getDuration(){
        // Whole seconds, truncated: 59999 ms gives 59; returns 0 when there is no player.
        return (audioPlayer!=null)? audioPlayer.getDuration()/1000 : 0;
    }

    public boolean isPaused(){
        return timeline.isPaused();
    }

    /**
     * Kills all tweens, stops and releases the player, empties the clip list and ends the ticking
     * thread. After this, nothing updates tm, because the thread is only started from
     * setTweenEngine during construction.
     */
    public void stop(){

        tm.killAll();
        if(timeline!=null) {
            timeline.kill();
        }
        if(audioPlayer!=null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer.release();

        }
        audioPlayer = null;
        // This empties the caller's list, since setClipsShow stores the reference it was given.
        clipsShow.clear();
        stopAnimationThread();
    }

    /**
     * Applies the same level to the left and right channels.
     */
    public void setVolume(float volume){
        if(audioPlayer!=null){
            audioPlayer.setVolume(volume,volume);
        }
        this.volume = volume;
    }

    public float getVolume(){
        return volume;
    }

    /**
     * Builds one clip's timeline. ViewContainer wraps the ClipView and both background images so
     * the accessor can tween them; the positions are centers, because ViewContainer subtracts half
     * the view size. The phases are: set the start state, take 1.5 s to slide to the middle while
     * tilting to 7 degrees and crossfading, drift up for 3 s, then take 1.5 s to slide off to the
     * left while untilting.
     */
    private Timeline animateClip(final Clip clip){
        ViewContainer cont = new ViewContainer();
        ViewContainer contFront = new ViewContainer();
        ViewContainer contBack = new ViewContainer();

        final ClipView cv = new ClipView(getContext(),clip);

        container.addView(cv);
        // Places the card's left edge at the container's right border until the first Tween.set
        // moves its center to 1.5 widths.
        cv.setX(container.getWidth());

        cont.view = cv;
        contFront.view =  imgFrontBackground;
        contBack.view = imgBackBackground;

        // Sizes are captured when the timeline is built; before the view is measured, they are 0
        // and all position targets collapse to 0.
        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();

        float transitionDuration = 1.5f;
        float transitionDelay = 0f;

        final Timeline cliAnim =
                Timeline.createSequence()
                    .beginParallel()

                        .push(Tween.set(contFront,ViewContainerAccessor.ALPHA).target(0))

                        .push(Tween.set(contBack,ViewContainerAccessor.ALPHA).target(0.8f))

                        .push(Tween.set(cont, ViewContainerAccessor.ALPHA).target(1))
                        .push(Tween.set(cont, ViewContainerAccessor.POSITION_XY).target(width*1.5f, height/2))
                        .push(Tween.set(cont, ViewContainerAccessor.ROTATION).target(0))

                    .end()

                    .beginParallel()
                        .push(Tween.to(contFront, ViewContainerAccessor.ALPHA,transitionDuration).target(0.8f).ease(Linear.INOUT).delay(transitionDelay))

                        .push(Tween.to(contBack, ViewContainerAccessor.ALPHA,transitionDuration).target(0).ease(Linear.INOUT).delay(transitionDelay))

                        .push(Tween.to(cont, ViewContainerAccessor.POSITION_XY,transitionDuration).target(width*0.5f, height/2).ease(Linear.INOUT).delay(transitionDelay))
                        .push(Tween.to(cont, ViewContainerAccessor.ROTATION,transitionDuration).target(7f).ease(Linear.INOUT).delay(transitionDelay))
                    .end()

                    .beginParallel()
                        .push(Tween.to(cont, ViewContainerAccessor.POSITION_Y,3f).target(height*0.47f).ease(Linear.INOUT).delay(transitionDelay))
                    .end()

                    .beginParallel()
                        .push(Tween.to(cont, ViewContainerAccessor.POSITION_XY,transitionDuration).target(-width*0.5f, height/2).ease(Linear.INOUT).delay(transitionDelay))
                        .push(Tween.to(cont, ViewContainerAccessor.ROTATION,transitionDuration).target(0f).ease(Linear.INOUT).delay(transitionDelay))
                    .end()

                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            // COMPLETE removes this clip's card. BEGIN sizes the card (85% of the
                            // width for image clips, 70% for text clips), swaps the backgrounds,
                            // resets the alphas to the start state and reports this clip as the
                            // current progress and step.
                            if (type == TweenCallback.COMPLETE) {
                                container.removeView(cont.view);
                            } else if(type == TweenCallback.BEGIN) {
                                if (clip.isImageClip()) {
                                    cv.setWidth(getMeasuredWidth()*0.85f);
                                } else {
                                    cv.setWidth(getMeasuredWidth()*0.7f);
                                }
                                // The old front picture moves to the back layer, so the crossfade
                                // runs from the previous clip's picture to this one.
                                imgBackBackground.setImageDrawable(imgFrontBackground.getDrawable());
                                imgFrontBackground.setImageDrawable(cv.getImageForBackground());

                                imgFrontBackground.setAlpha(0.0f);
                                imgBackBackground.setAlpha(0.8f);

                                // indexOf matches by equals, so a clip that appears twice always
                                // reports its first position.
                                int clipIndex = clipsShow.indexOf(clip);
                                setProgress(clipIndex);
                                step = clipIndex;
                            }
                        }
                    })
                    .setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE);
        return cliAnim;
    }

    /**
     * The flag is cleared before the interrupt, so a wakened sleep exits the loop. Nulling the
     * thread makes a second call a no-op.
     */
    private void stopAnimationThread(){
        if(thread!= null && !thread.isInterrupted()) {
            isAnimationRunning = false;
            thread.interrupt();
            thread = null;
        }
    }

    private void setAnimationThread(){

        // Stops any earlier thread first, so only one thread ever ticks tm.
        stopAnimationThread();
        isAnimationRunning = true;

        thread = new Thread(new Runnable() {
            // Starts negative, so the first pass only records the time and produces no delta.
            private long lastMillis = -1;

            @Override
            public void run() {
                while (isAnimationRunning) {
                    if (lastMillis > 0) {
                        long currentMillis = System.currentTimeMillis();
                        // Seconds since the last tick: a 16 ms gap gives 0.016.
                        final float delta = (currentMillis - lastMillis) / 1000f;
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.update(delta);
                            }
                        });
                        lastMillis = currentMillis;
                    } else {
                        lastMillis = System.currentTimeMillis();
                    }
                    try {
                        // Integer division gives a 16 ms sleep. Because the real elapsed time is
                        // measured, the animation speed holds even when a sleep runs long.
                        Thread.sleep(1000 / 60); // 60 FPS
                    } catch (InterruptedException e) {
                    }
                }
            }
        });

        thread.start();

    }

    public ArrayList<Clip> getClipsShow() {
        // Returns the live list, not a copy.
        return clipsShow;
    }

    public void setClipsShow(ArrayList<Clip> clipsShow,String urlSong,String title, String artist,int typeSong) {
        setClipsShow(clipsShow, 0, urlSong, title, artist, typeSong);
    }

    /**
     * Stores the caller's list, possibly appends a closing clip, then builds the timeline from
     * step.
     */
    public void setClipsShow(ArrayList<Clip> clipsShow, int step, String url, String title, String artist, int typeSong) {

        Log.d("set clips show",step+" , "+url+" , "+title+" , "+artist+" , "+title+" , "+typeSong);

        this.clipsShow = clipsShow;
        // The range is set from the size before the closing clip is appended. With 4 clips and one
        // appended, the max is 4, which is the last index.
        if(slider!=null){
            slider.setMax(clipsShow.size());
            slider.setMin(0);
        }


        if(this.clipsShow != null) {
            // With an empty URL and any type but 2, a clip named after the current count is added,
            // for example "4" when there are 4 clips. With a URL and type 0 or 1, a title and
            // artist clip is added. Otherwise nothing is added. Each call adds to the caller's
            // list again.
            if((url == null || url.isEmpty())&&(typeSong != 2)){

                this.clipsShow.add(new Clip("" + this.clipsShow.size()));
            } else  if ((url != null && !url.isEmpty()) && (typeSong == 1 || typeSong == 0)) {
                this.clipsShow.add(new Clip(title,artist));
            }
        }

        // With an empty list, this shows the no-clips alert.
        buildAnimation(step);

    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    // called to show seek progress
    public void setProgress(int progress){
        // Either bar may be absent; each is updated only when set.
        if(seekBar != null) {
            seekBar.setProgress(progress);
        }
        if(slider != null) {
            slider.setProgress(progress);
        }
    }

    /**
     * The listener records the last value and whether the user moved it, and acts only when the
     * touch is released. Requires a non-null seekBar.
     */
    public void setDiscreteSeekBar(DiscreteSeekBar seekBar){

        slider = seekBar;
        slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            boolean isFromUser = false;
            int val = 0;
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                isFromUser = fromUser;
                val = value;
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                if(isFromUser){

                    // With 5 clips and a max of 5, releasing at 5 pauses the player, shows the end
                    // and rebuilds at clip 0 without playing.
                    if(val>= clipsShow.size()) {
                        pause();
                        setProgress(clipsShow.size());
                        buildAnimation(0);
                    } else {
                        buildAnimation(val);
                        // Rebuilds from the chosen clip, then plays after a one-second delay.
                        play(1);
                    }

                }

            }
        });


    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared=true;
    }

    public boolean isPrepared(){
        return prepared;
    }

    @Override
    public void onGlobalLayout() {

    }

    public int getStep() {
        return step;
    }

    /**
     * Rebuilds the timeline from this index but does not start playback.
     */
    public void setStep(int step) {
        this.step = step;
        buildAnimation(step);
    }

    /**
     * The internal files directory, then the fixed name, then what Util.getExtensionFile returns
     * for the url; URLs with the same extension share one file.
     */
    public static String getPathAudioDownloded(Context context, String url){
        return context.getFilesDir().getAbsolutePath() + "/" + "sepya_temp_audio" + Util.getExtensionFile(url);
    }

    public String getPathFileLocal() {
        return pathFileLocal;
    }
}
