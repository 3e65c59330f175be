/*
 * Builds the fixed settings for one level, from 0 to 30, in a single constructor call. loadLevel
 * picks a background file name and sets tileSize, then one hard-coded branch per level fills the
 * time limit, score target, enemy type count, spawn delay, speed, bonus and the tileFlags array.
 * The fields are public and shown being written only here, so each StageData is a snapshot of one
 * level. For a level outside 0 to 30 no branch matches, and every field except tileSize stays at
 * its Java default of 0 or null.
 */
package unnamed;

/** 戦場クラス */
public final class StageData
{
    /** レベル */
    public int level;

    /** 対応タイルサイズ */
    public int tileSize;

    /** 使用タイル箇所フラグ */
    public int[] tileFlags;

    /** 背景イメージファイル名 */
    public String backgroundImage;

    /** ボーナス */
    public int bonus;

    /** 制限時間 */
    public int timeLimit;

    /** 敵種類 */
    public int enemyTypes;

    /** クリア必要スコア */
    public int targetScore;

    public int speed; // ゲームスピード
    public int spawnDelay; // 敵出現間隔


    /** コンストラクタ */
    public StageData(int level)
    {
        // loadLevel is private and called only here, so switching to another level means building
        // a new StageData or writing the public fields directly.
        loadLevel(level);
    }

    /** レベル読み込み */
    private void loadLevel(int level)
    {
        // ステージ１から１１
        if((level > 0) && (level <= 11))
        {
            // All three ranges assign the same file name, so any level from 1 to 30 gets it; level
            // 0 fails the level > 0 test and keeps backgroundImage null.
            backgroundImage = "sys01.png";
        }

        // ステージ１２から２１
        else if((level >= 12) && (level <= 21))
        {
            // The first test already covers 1 to 11, so this branch only sees 12 to 21; each range
            // has its own assignment, so changing one range's file name leaves the others
            // unchanged.
            backgroundImage = "sys01.png";
        }

        // ステージ２２から３０
        else if((level >= 22) && (level <= 30))
        {
            backgroundImage = "sys01.png";
        }

        // tileSize is set before the level branches and outside them, so every level, including
        // unmatched ones, reports 40.
        tileSize = 40;

        // Each branch assigns this.level itself, so for an unmatched argument such as 31 or -1 the
        // field stays 0 instead of echoing the argument.
        if(level == 1)
        {
            this.level=level;      //レベル
            // Enemy type counts grow in steps: 2 for levels 1 to 2, 3 for 3 to 4, 4 for 5 to 9, 5
            // for 10 to 15, 6 for 16 to 22 and 7 for 23 to 30.
            enemyTypes=2;   //敵種類
            // timeLimit rises by 10 every third level, from 30 at levels 1 to 3 up to 120 at
            // levels 28 to 30; for example, level 17 falls in the 16 to 18 group and gets 80.
            timeLimit=30;    //時間制限
            bonus=0;        //ボーナス
            // targetScore grows by 200 per level from 800 here to 2400 at level 9, so level 5
            // needs 800 + 4 × 200 = 1600.
            targetScore=800;   //スコア
            // Level 1 has the longest spawnDelay, 200; level 2 uses 180, and every later numbered
            // level uses 150.
            spawnDelay=200;
            // speed is 8 and bonus is 0 in every branch, level 0 included, so neither value varies
            // between levels in this class.
            speed=8;
            // For levels 1 to 30, tileFlags always has 13 entries, each 0 or 1; the loop writes
            // every index explicitly, and index 0 is never set to 1.
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 1 enables 4 of the 13 slots, indices 1, 4, 5 and 10; level 2 keeps the
                // same set.
                if(i==1 || i==4 || i==5 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 2)
        {
            this.level=level;      //レベル
            enemyTypes=2;   //敵種類
            timeLimit=30;    //時間制限
            bonus=0;        //ボーナス
            targetScore=1000;   //スコア
            spawnDelay=180;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==4 || i==5 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 3)
        {
            this.level=level;      //レベル
            enemyTypes=3;   //敵種類
            timeLimit=30;    //時間制限
            bonus=0;        //ボーナス
            targetScore=1200;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 3 keeps the same four slots as levels 1 and 2 and changes only the enemy
                // type count, score target and spawn delay.
                if(i==1 || i==4 || i==5 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 4)
        {
            this.level=level;      //レベル
            enemyTypes=3;   //敵種類
            timeLimit=40;    //時間制限
            bonus=0;        //ボーナス
            targetScore=1400;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // From level 4, slot 6 joins, giving 5 enabled slots; levels 5 and 6 keep this
                // set.
                if(i==1 || i==4 || i==5 || i==6 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 5)
        {
            this.level=level;      //レベル
            enemyTypes=4;   //敵種類
            timeLimit=40;    //時間制限
            bonus=0;        //ボーナス
            targetScore=1600;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==4 || i==5 || i==6 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 6)
        {
            this.level=level;      //レベル
            enemyTypes=4;   //敵種類
            timeLimit=40;    //時間制限
            bonus=0;        //ボーナス
            targetScore=1800;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==4 || i==5 || i==6 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 7)
        {
            this.level=level;      //レベル
            enemyTypes=4;   //敵種類
            timeLimit=50;    //時間制限
            bonus=0;        //ボーナス
            targetScore=2000;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 7 adds slot 2, for 6 enabled slots; level 8 repeats the set.
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 8)
        {
            this.level=level;      //レベル
            enemyTypes=4;   //敵種類
            timeLimit=50;    //時間制限
            bonus=0;        //ボーナス
            targetScore=2200;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==10)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 9)
        {
            this.level=level;      //レベル
            enemyTypes=4;   //敵種類
            timeLimit=50;    //時間制限
            bonus=0;        //ボーナス
            targetScore=2400;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 9 adds slot 11, for 7 enabled slots, the set used up to level 12.
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 10)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=60;    //時間制限
            bonus=0;        //ボーナス
            // The score target jumps by 350 here, from 2400 to 2750, then by 250 to level 11's
            // 3000, breaking the earlier 200 step.
            targetScore=2750;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 11)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=60;    //時間制限
            bonus=0;        //ボーナス
            targetScore=3000;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 12)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=60;    //時間制限
            bonus=0;        //ボーナス
            // From level 12 to level 21 the target grows by 300 per level, so level 15 needs 3300
            // + 3 × 300 = 4200 and level 21 needs 6000.
            targetScore=3300;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // The slot set matches levels 9 to 11; the extra spaces inside the condition do
                // not change the test.
                if(i==1 || i==2 || i==4 || i==5 || i==6  || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 13)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=70;    //時間制限
            bonus=0;        //ボーナス
            targetScore=3600;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 13 adds slot 7, for 8 enabled slots; level 14 repeats the set.
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==7 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 14)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=70;    //時間制限
            bonus=0;        //ボーナス
            targetScore=3900;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2 || i==4 || i==5 || i==6 || i==7 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 15)
        {
            this.level=level;      //レベル
            enemyTypes=5;   //敵種類
            timeLimit=70;    //時間制限
            bonus=0;        //ボーナス
            targetScore=4200;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 15 adds slot 3, for 9 enabled slots, the set used through level 17.
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 16)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=80;    //時間制限
            bonus=0;        //ボーナス
            targetScore=4500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 17)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=80;    //時間制限
            bonus=0;        //ボーナス
            targetScore=4800;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 18)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=80;    //時間制限
            bonus=0;        //ボーナス
            targetScore=5100;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 18 adds slot 8, for 10 enabled slots, the set used through level 22.
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 19)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=90;    //時間制限
            bonus=0;        //ボーナス
            targetScore=5400;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 20)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=90;    //時間制限
            bonus=0;        //ボーナス
            targetScore=5700;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 21)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=90;    //時間制限
            bonus=0;        //ボーナス
            targetScore=6000;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 22)
        {
            this.level=level;      //レベル
            enemyTypes=6;   //敵種類
            timeLimit=100;    //時間制限
            bonus=0;        //ボーナス
            // From level 22 the target steps by 500 up to 8500 at level 26, then by 1000 from 9500
            // at level 27 to 12500 at level 30.
            targetScore=6500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 23)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=100;    //時間制限
            bonus=0;        //ボーナス
            targetScore=7000;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 23 adds slot 9, for 11 enabled slots; level 24 repeats the set.
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 24)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=100;    //時間制限
            bonus=0;        //ボーナス
            targetScore=7500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 25)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=110;    //時間制限
            bonus=0;        //ボーナス
            targetScore=8000;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 25 adds slot 12, so every index except 0 is 1, giving 12 of 13 slots;
                // levels 26 to 30 keep this full set.
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 26)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=110;    //時間制限
            bonus=0;        //ボーナス
            targetScore=8500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 27)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=110;    //時間制限
            bonus=0;        //ボーナス
            targetScore=9500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 28)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=120;    //時間制限
            bonus=0;        //ボーナス
            // Level 28 starts the last time group, where timeLimit is 120.
            targetScore=10500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 29)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=120;    //時間制限
            bonus=0;        //ボーナス
            targetScore=11500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 30)
        {
            this.level=level;      //レベル
            enemyTypes=7;   //敵種類
            timeLimit=120;    //時間制限
            bonus=0;        //ボーナス
            targetScore=12500;   //スコア
            spawnDelay=150;
            speed=8;
            tileFlags=new int[13];
            for(int i=0; i<tileFlags.length; i++)
            {
                // Level 30 uses the same full slot set as levels 25 to 29 and differs from level
                // 29 only in its score target.
                if(i==1 || i==2|| i==3 || i==4 || i==5 || i==6 || i==7 || i==8 || i==9 || i==10 || i==11 || i==12)
                {
                    tileFlags[i]=1;
                }else{
                    tileFlags[i]=0;
                }
            }
        }
        else if(level == 0)
        {
            // Level 0 sets no enemyTypes or targetScore, so both stay 0. Because it fails the
            // level > 0 test above, backgroundImage also stays null.
            this.level=level;
            // The 240 limit is twice the 120 given to the longest numbered levels.
            timeLimit=240;    //時間制限
            bonus=0;        //ボーナス
            spawnDelay=150;
            speed=8;
            // Unlike levels 1 to 30, this array has 5 entries that hold values rather than 0 or 1
            // flags.
            tileFlags=new int[5];
            for(int i=0; i<tileFlags.length; i++)
            {
                // The loop stores i + 1, so the array becomes {1, 2, 3, 4, 5}; code that treats 1
                // as the only "on" value would read entries 1 to 4 differently here.
                tileFlags[i]=i+1;
            }
        }
    }
}
