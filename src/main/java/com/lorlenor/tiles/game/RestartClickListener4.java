package com.lorlenor.tiles.game;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.List;

// ============================================================
// RestartClickListener4 — handles restart button click
// 重新开始按钮点击监听器4 — 处理重新开始按钮的点击事件
// ============================================================
public final class RestartClickListener4 implements View.OnClickListener {

    private TwoRowSYNCActivity activity;  // parent activity / 父Activity

    public RestartClickListener4(TwoRowSYNCActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a new round from the result screen. It spends one life, stores the new count, clears
     * every note view, and zeroes score, counters and timers.
     */
    @Override
    public final void onClick(View restartBtn) {

        // reset result state / 重置结算状态
        this.activity.resultState = 1;
        this.activity.gameOver = false;
        this.activity.newRecord = false;
        this.activity.newBest = false;

        // reset total beats / 重置总拍数
        this.activity.totalBeats = 0;

        // show all life icons again / 重新显示所有命数图标
        List<View> lifeImages = MyiApplication.gameLifeIcons;
        for (View iv : lifeImages) {
            iv.setVisibility(View.VISIBLE);
        }

        // update remaining life count / 更新剩余命数
        if (MyiApplication.lives < 6) {
            ((ImageView) MyiApplication.gameLifeIcons.get(MyiApplication.lives - 1))
                .setBackgroundResource(R.drawable.life_null);
        }
        // Before the decrement, when fewer than 6 lives remain, the icon at index lives - 1
        // is marked life_null: a count of 3 marks index 2 and then drops to 2. The decremented
        // value is the one written below.
        MyiApplication.lives--;
        String dbPath = this.activity.getApplicationContext().getFilesDir().getAbsolutePath()
                + "/" + MyiApplication.songDatabaseName;
        // The database is opened and closed on every click, and only row _id 0 of hh is written,
        // with the count passed through xorTransform with 1.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        db.execSQL("update hh set ll=? where _id=0",
                new Object[] { MyiApplication.xorTransform(String.valueOf(MyiApplication.lives), 1) });
        db.close();

        // calculate fly-back animation destination / 计算回飞动画的目标位置
        int startPos[] = new int[2];
        // get button coordinates / 获取按钮坐标
        restartBtn.getLocationOnScreen(startPos);
        int destPosX = startPos[0];
        int destPosY = startPos[1];
        // The target is the life-icon slot for the remaining count, capped at the fifth slot. With
        // lifeStartX 40, lifeSize 60 and 3 lives, 40 + 60 * 2 = 160, so a button at X 400 gives
        // translateX 240.
        int translateX = destPosX - (this.activity.lifeStartX
                + this.activity.lifeSize * ((MyiApplication.lives < 5 ? MyiApplication.lives : 5) - 1));
        int translateY = destPosY - this.activity.lifeTopY;
        TranslateAnimation flyBack = new TranslateAnimation(0.0f, (float) translateX, 0.0f, (float) translateY);
        flyBack.setDuration(800L);
        flyBack.setFillEnabled(true);
        flyBack.setFillBefore(true);

        // remove life count images / 移除命数图标
        for (View iv : lifeImages) {
            this.activity.gameLayout.removeView(iv);
        }

        // remove result views / 移除结算视图
        for (View view : this.activity.resultViews) {
            this.activity.gameLayout.removeView(view);
        }

        // remove flying notes / 移除飞行音符
        for (GameTile tile : this.activity.flyingNotes) {
            this.activity.gameLayout.removeView(tile);
        }

        // remove gold notes / 移除金色音符
        for (GameTile gold : this.activity.goldNotes) {
            this.activity.gameLayout.removeView(gold);
        }
        this.activity.goldNotes.clear();

        // hide star views / 隐藏星星
        for (GameTile star : this.activity.starViews) {
            star.setVisibility(View.GONE);
        }
        this.activity.flyingNotes.clear();

        // remove all falling notes / 移除所有下落的音符
        for (int removeIndex = 0; removeIndex < this.activity.fallingNotes.size(); removeIndex++) {
            this.activity.gameLayout.removeView(this.activity.fallingNotes.get(removeIndex));
        }
        for (GameTile tile : this.activity.fallingNotes) {
            this.activity.gameLayout.removeView(tile);
        }
        this.activity.fallingNotes.clear();

        // reset center ball / 重置中心球
        this.activity.ballCenter.setImageBitmap(TwoRowSYNCActivity.getEmptyBitmap(this.activity));
        this.activity.setViewBackground(this.activity.ballCenter, null);

        // reset processor / 重置处理器
        TwoRowSYNCActivity.resetPendingHit(this.activity, 0);

        // reset score / 重置分数
        this.activity.score = 0;

        // reset lifeCount to calculated value / 重置命数
        this.activity.lifeCount = this.activity.bpm / 20;
        this.activity.bpmView.setText(String.valueOf(this.activity.lifeCount));

        // reset score view / 重置分数显示
        this.activity.scoreView.setText("0");

        // reset all counters / 重置所有计数器
        this.activity.pendingCount = 0;
        this.activity.pressedCount = 0;
        this.activity.pendingTaps = 0;
        this.activity.progressBar.setProgress(this.activity.pendingHit);

        // reset beat times / 重置节拍时间
        this.activity.beatTime = 0L;
        this.activity.lastBeat = 0L;
        TwoRowSYNCActivity.sessionCount = 0;
        TwoRowSYNCActivity.notesHit = 0;
        GameConfig.speedTickNanos = GameConfig.initialScaledTickDuration;
        this.activity.elapsedTime = 0L;
        // running is set only after every field and view above has been reset.
        this.activity.running = true;
    }
}
