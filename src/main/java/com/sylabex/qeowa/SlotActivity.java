/*
 * Slot machine screen with a three-by-five grid of icons, a bet, a cash balance and a level with a
 * progress bar. All of these live as view text and are saved to the "Account" preferences. A spin
 * fixes the round's bet, starts one Spin per cell, and schedules a timer that stops them all after
 * three seconds. Each cell's listener posts new icons to its ImageView on the UI thread. The timer
 * then settles on the UI thread, where sumImgLine scores each row by matching neighbours and pays
 * or charges the bet. In auto mode, settling saves and starts the next round until spin() refuses
 * one or the screen is destroyed.
 */
package com.sylabex.qeowa;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SlotActivity extends AppCompatActivity {

    /**
     * One generator shared by every randomLong call.
     */
    public static final Random RANDOM = new Random();
    private static final String PREFS_FILE = "Account";
    private static final String PREF_CASH = "Cash";
    private static final String PREF_LEVEL = "Level";
    private static final String PREF_RATE_CASH = "RateCash";
    /**
     * Step by which the plus and minus buttons change the bet, and the bet used when none has been
     * saved.
     */
    public static final int RATE = 25;
    public static final int TIME_SPIN = 100;

    Button btnCashMinus;
    Button btnCashPlus;
    Button btnSpin;
    Button btnAutoSpin;
    Button btnLobby;
    ImageView icon11;
    ImageView icon12;
    ImageView icon13;
    ImageView icon14;
    ImageView icon15;
    ImageView icon21;
    ImageView icon22;
    ImageView icon23;
    ImageView icon24;
    ImageView icon25;
    ImageView icon31;
    ImageView icon32;
    ImageView icon33;
    ImageView icon34;
    ImageView icon35;
    ImageView progress;
    ProgressBar progressBar;
    TextView tvRateCash;
    TextView tvCash;
    TextView tvWinCash;
    TextView tvLevel;
    SharedPreferences settings;
    /**
     * Sum of the three rows' scores for the current round. spin() zeroes it, and sumImgLine adds
     * to it before paying out.
     */
    private int coefficient;
    private volatile boolean exit = false;
    /**
     * One Spin per grid cell, named row then column like the icon fields. All fifteen are replaced
     * each time a round starts, and the auto button checks spin11 to tell whether a round is
     * running.
     */
    private Spin spin11;
    private Spin spin21;
    private Spin spin31;
    private Spin spin12;
    private Spin spin22;
    private Spin spin32;
    private Spin spin13;
    private Spin spin23;
    private Spin spin33;
    private Spin spin14;
    private Spin spin24;
    private Spin spin34;
    private Spin spin15;
    private Spin spin25;
    private Spin spin35;
    private boolean isStarted;
    /**
     * Bet of the round that is running, or 0 when none is. spin() sets it and sumImgLine settles
     * the round with it and clears it.
     */
    private int rateCashRound;


    /**
     * The result is max/2 + min plus a uniform fraction of (max - min), truncated. So
     * randomLong(0,300) falls in 150..449, and randomLong(260,600) in 560..899. Each value is
     * passed unchanged as the last Spin argument.
     */
    public static long randomLong(long min, long max) {
        return (max / 2) + min + (long)(RANDOM.nextDouble()*(max - min));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnCashPlus = findViewById(R.id.cashPlusButton);
        btnCashMinus = findViewById(R.id.cashMinusButton);
        btnSpin = findViewById(R.id.spinButton);
        btnAutoSpin = findViewById(R.id.autoSpinButton);
        btnLobby = findViewById(R.id.lobbyButton);

        tvRateCash = findViewById(R.id.tvRateCash);
        tvCash = findViewById(R.id.tvCash);
        tvWinCash = findViewById(R.id.tvWinCash);
        tvLevel = findViewById(R.id.tvLevel);
        progressBar = findViewById(R.id.imgLevelProgress);

        icon11 = findViewById(R.id.img11);
        icon12 = findViewById(R.id.img12);
        icon13 = findViewById(R.id.img13);
        icon14 = findViewById(R.id.img14);
        icon15 = findViewById(R.id.img15);
        icon21 = findViewById(R.id.img21);
        icon22 = findViewById(R.id.img22);
        icon23 = findViewById(R.id.img23);
        icon24 = findViewById(R.id.img24);
        icon25 = findViewById(R.id.img25);
        icon31 = findViewById(R.id.img31);
        icon32 = findViewById(R.id.img32);
        icon33 = findViewById(R.id.img33);
        icon34 = findViewById(R.id.img34);
        icon35 = findViewById(R.id.img35);

        // The progress bar's look is set in code from a drawable resource.
        Drawable drawable = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(drawable);

        settings = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // Saved cash, level and bet are loaded into the views before any handler parses them as
        // integers.
        getAccount();

        btnLobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen to go back to the lobby; onPause saves the account on the way
                // out.
                finish();
            }
        });

        btnCashPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bet and cash are parsed back from the view texts, so those views must always
                // hold plain integer strings.
                int rateCash = Integer.valueOf((String)tvRateCash.getText());
                // Both spin buttons are made clickable again even when the bet cannot rise.
                btnSpin.setClickable(true);
                btnAutoSpin.setClickable(true);
                // The bet is raised by RATE only while the raised bet is at most the cash shown.
                if (rateCash + RATE <= Integer.valueOf((String) tvCash.getText())) {
                    rateCash += RATE;
                    tvRateCash.setText(Integer.toString(rateCash));
                }
            }
        });
        btnCashMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rateCash = Integer.valueOf((String)tvRateCash.getText());
                // The bet is lowered only while it is positive, so 25 goes to 0 and then stays
                // there. The spin buttons are re-enabled only when a step is taken, and spin()
                // refuses a bet of 0.
                if (rateCash > 0) {
                    rateCash -= RATE;
                    tvRateCash.setText(Integer.toString(rateCash));
                    btnSpin.setClickable(true);
                    btnAutoSpin.setClickable(true);
                }
            }
        });
        btnSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spin(false);
            }
        });
        btnAutoSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no round has run yet, or spin11 no longer reports alive, the tap starts auto
                // mode. Otherwise it stops every cell and ends auto mode.
                if (spin11 != null) {
                    if (spin11.isAlive()) {
                        spin11.stopSpin();
                        spin21.stopSpin();
                        spin31.stopSpin();
                        spin14.stopSpin();
                        spin24.stopSpin();
                        spin34.stopSpin();
                        spin13.stopSpin();
                        spin23.stopSpin();
                        spin33.stopSpin();
                        spin12.stopSpin();
                        spin22.stopSpin();
                        spin32.stopSpin();
                        spin15.stopSpin();
                        spin25.stopSpin();
                        spin35.stopSpin();
                        // Setting the bet to 0 ends auto mode. When the pending timer calls
                        // spin(true), it reads 0 and returns without starting another round. The
                        // pending round is still settled with the bet it started with.
                        tvRateCash.setText("0");
                        btnSpin.setClickable(true);
                    } else {
                        spin(true);
                    }
                }
                else {
                    spin(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends auto mode: the pending round's timer starts no further round.
        exit = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the shown cash, level and bet whenever the screen leaves the foreground.
        // LobbyActivity's onRestart depends on this to show the new balance.
        saveAccount(tvCash.getText().toString(), tvLevel.getText().toString(), tvRateCash.getText().toString());
    }


    /**
     * Runs on the UI thread once all cells are stopped, reading each cell's current drawable.
     */
    private void sumImgLine() {

        // Each row becomes the ConstantState of its five icons. sumCoefficient compares these by
        // reference, so two cells match when they share the same drawable state.
        Drawable.ConstantState[] lineOne = {icon11.getDrawable().getConstantState(), icon12.getDrawable().getConstantState(), icon13.getDrawable().getConstantState(),
                icon14.getDrawable().getConstantState(),  icon15.getDrawable().getConstantState()};
        Drawable.ConstantState[] lineTwo = {icon21.getDrawable().getConstantState(), icon22.getDrawable().getConstantState(), icon23.getDrawable().getConstantState(),
                icon24.getDrawable().getConstantState(),  icon25.getDrawable().getConstantState()};
        Drawable.ConstantState[] lineThree = {icon31.getDrawable().getConstantState(), icon32.getDrawable().getConstantState(), icon33.getDrawable().getConstantState(),
                icon34.getDrawable().getConstantState(),  icon35.getDrawable().getConstantState()};

        coefficient += sumCoefficient(lineOne);
        coefficient += sumCoefficient(lineTwo);
        coefficient += sumCoefficient(lineThree);

        // The bet comes from rateCashRound, not the view, so a bet changed or zeroed mid-round
        // does not alter what is settled. Clearing it lets the next spin() start.
        int rateCash = rateCashRound;
        rateCashRound = 0;
        int cash = Integer.valueOf((String)tvCash.getText());
        // A loss lowers the shown cash by the bet: cash 500, bet 25 and coefficient 0 give 475 and
        // "WIN: 0".
        tvCash.setText(Integer.toString(cash-rateCash));
        tvWinCash.setText("WIN: 0");
        int winCash = rateCash * coefficient;
        // On a win, the shown cash is replaced by the cash read before the deduction plus bet
        // times coefficient. For example, cash 500, bet 25 and coefficient 2 give "WIN: 50" and
        // 550.
        if (coefficient != 0) {
            tvWinCash.setText("WIN: " + winCash);
            tvCash.setText(Integer.toString(winCash + cash));
            // Each winning round adds 20, so the fifth win from 0 brings progress to 100, raises
            // the level by one, and resets progress to 0.
            progressBar.setProgress(progressBar.getProgress()+20);
            if (progressBar.getProgress() == 100) {
                tvLevel.setText(Integer.toString(Integer.valueOf((String)tvLevel.getText())+1));
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Starts all fifteen spins plus a one-shot timer. It returns false without spinning when the
     * bet is 0 or above the cash, or while a round is running, and otherwise returns autoSpin.
     */
    private boolean spin(final boolean autoSpin) {

        // coefficient is zeroed even when no round starts; sumImgLine only runs from the timer of
        // a round that did start.
        int rateCash = Integer.valueOf((String)tvRateCash.getText());
        coefficient = 0;

        // For example, a bet of 0, a bet of 600 with cash 500, or rateCashRound still set by a
        // running round each return false.
        if (rateCash == 0 || rateCash > Integer.valueOf((String)tvCash.getText()) || rateCashRound != 0) {
            return false;
        }
        else {
            rateCashRound = rateCash;

            // A new Timer for each round; its task cancels it after the single run, so its thread
            // ends.
            final Timer timer = new Timer();
            // Each listener posts the icon change through runOnUiThread, because views may only be
            // changed on the UI thread.
            spin11 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon11.setImageResource(newIcon);
                        }
                    });
                }
            }, 209, randomLong(0,300));
            spin11.start();
            spin12 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon12.setImageResource(newIcon);
                        }
                    });
                }
            }, 200,  randomLong(0,300));
            spin12.start();
            spin13 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon13.setImageResource(newIcon);
                        }
                    });
                }
            }, 235,  randomLong(0,300));
            spin13.start();
            spin14 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon14.setImageResource(newIcon);
                        }
                    });
                }
            }, 199,  randomLong(0,300));
            spin14.start();
            spin15 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon15.setImageResource(newIcon);
                        }
                    });
                }
            }, 220,  randomLong(0,300));
            spin15.start();
            spin21 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon21.setImageResource(newIcon);
                        }
                    });
                }
            }, 198,  randomLong(0,300));
            spin21.start();
            spin22 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon22.setImageResource(newIcon);
                        }
                    });
                }
            }, 218,  randomLong(0,300));
            spin22.start();
            spin23 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon23.setImageResource(newIcon);
                        }
                    });
                }
            }, 195,  randomLong(0,300));
            spin23.start();
            spin24 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon24.setImageResource(newIcon);
                        }
                    });
                }
            }, 223,  randomLong(0,300));
            spin24.start();
            spin25 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon25.setImageResource(newIcon);
                        }
                    });
                }
            }, 212,  randomLong(0,300));
            spin25.start();
            spin31 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon31.setImageResource(newIcon);
                        }
                    });
                }
            }, 233,  randomLong(0,300));
            spin31.start();
            // The middle cells of the third row get other ranges. Cell 32 gets 560..899, cell 33
            // gets 130..389, and cell 34 gets 600..899, against 150..449 for every other cell.
            spin32 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon32.setImageResource(newIcon);
                        }
                    });
                }
            }, 222,  randomLong(260,600));
            spin32.start();
            spin33 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon33.setImageResource(newIcon);
                        }
                    });
                }
            }, 230,  randomLong(0,260));
            spin33.start();
            spin34 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon34.setImageResource(newIcon);
                        }
                    });
                }
            }, 220,  randomLong(300,600));
            spin34.start();
            spin35 = new Spin(new Spin.SpinListener() {
                @Override
                public void newImage(final int newIcon) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            icon35.setImageResource(newIcon);
                        }
                    });
                }
            }, 210,  randomLong(0,300));
            spin35.start();

            // After 3000 ms the task stops every cell on the Timer's own thread. It then moves
            // settling to the UI thread, because sumImgLine reads and changes views.
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    timer.cancel();
                    spin11.stopSpin();
                    spin21.stopSpin();
                    spin31.stopSpin();
                    spin14.stopSpin();
                    spin24.stopSpin();
                    spin34.stopSpin();
                    spin13.stopSpin();
                    spin23.stopSpin();
                    spin33.stopSpin();
                    spin12.stopSpin();
                    spin22.stopSpin();
                    spin32.stopSpin();
                    spin15.stopSpin();
                    spin25.stopSpin();
                    spin35.stopSpin();
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            sumImgLine();
                            // In auto mode, this saves the settled account and immediately starts
                            // the next round. The chain ends when spin() starts none, or when the
                            // screen is destroyed.
                            if (autoSpin && !exit) {
                                btnSpin.setClickable(false);
                                // Saving here keeps the stored balance current between auto
                                // rounds, since onPause only saves when the screen leaves.
                                saveAccount(tvCash.getText().toString(), tvLevel.getText().toString(), tvRateCash.getText().toString());
                                spin(true);
                                btnAutoSpin.setClickable(true);
                            }
                            else {
                                // Outside auto mode, or once the screen is destroyed, both buttons
                                // become usable again.
                                btnAutoSpin.setClickable(true);
                                btnSpin.setClickable(true);
                            }
                        }
                    });
                }}, 3000);
            // Spin stays disabled until the settling step re-enables it. The auto button is left
            // alone, so auto mode can still be stopped mid-round.
            btnSpin.setClickable(false);
            return autoSpin;
        }
    }

    // Counts neighbouring icons that match; a line without any match scores 0.
    private int sumCoefficient(Drawable.ConstantState[] line) {
        // k starts at 1 and gains one for each equal neighbour pair anywhere in the row. A A B B C
        // gives 3, A A A B C gives 3, a single pair gives 2, and A B C D E drops to 0 below.
        int k = 1;
        for (int i = 0; i < line.length-1; i++) {
            if (line[i] == line[i+1]) {
                k += 1;
            }
        }
        if (k == 1) {
            k = 0;
        }
        return k;
    }

    /**
     * Writes cash, level and bet as strings with apply(), which returns before the write reaches
     * disk. getAccount and the lobby read the same keys.
     */
    public void saveAccount(String cash, String level, String rateCash) {
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(PREF_CASH, cash);
        prefEditor.putString(PREF_LEVEL, level);
        prefEditor.putString(PREF_RATE_CASH, rateCash);
        prefEditor.apply();
    }

    /**
     * Defaults are cash 500, level 1 and a bet of RATE. Unlike the lobby, it also restores the
     * saved bet.
     */
    public void getAccount() {
        String cash = settings.getString(PREF_CASH, "500");
        tvCash.setText(cash);
        String level = settings.getString(PREF_LEVEL, "1");
        tvLevel.setText(level);
        String rateCash = settings.getString(PREF_RATE_CASH, Integer.toString(RATE));
        tvRateCash.setText(rateCash);
    }
}
