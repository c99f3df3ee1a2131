/*
 * Shows nine full-screen guide images, advancing by one each time the image is tapped, and then
 * lets the user leave for MainActivity. The only state is nowyingdao, which tracks the current
 * step. On the last image, the skip button is replaced by the enter button. Both buttons store
 * "yindao" as "true" through UrlVO, start MainActivity with extra cuttid set to "0" and
 * FLAG_ACTIVITY_CLEAR_TOP, and then finish this activity.
 */
package raltania.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.raltania.staticpackage.StaticData;

import urlget.UrlVO;

public class YinDaoActivity extends Activity {
private ImageView yindaoimg;
private Button jumptoallbtn,gotofristbtn;
private int nowyingdao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yin_dao);
        yindaoimg=(ImageView)findViewById(R.id.yindaoimg);
        jumptoallbtn=(Button)findViewById(R.id.jumptoallbtn) ;
        gotofristbtn=(Button)findViewById(R.id.gotofristbtn) ;

        //获取当前屏幕的大小
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = yindaoimg.getLayoutParams();
        lp.height=dm.heightPixels;
        lp.width=dm.widthPixels;
        yindaoimg.setLayoutParams(lp);
        StaticData.buttonScale(jumptoallbtn, 193, 62, this);
        StaticData.buttonScale(gotofristbtn, 354, 115, this);



        yindaoimg.setBackgroundResource(R.drawable.yindao1);
            // nowyingdao holds the number of the image shown minus one, so it starts at 0 with
            // yindao1.
            nowyingdao=0;
        yindaoimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances one step: from 0, seven taps reach yindao8 with index 7, and
                // the eighth tap shows yindao9 and swaps the buttons. Index 7 is never advanced
                // further, so later taps just set yindao9 again.
                if(nowyingdao==0){
                    yindaoimg.setBackgroundResource(R.drawable.yindao2);
                    nowyingdao=1;
                }
                else   if(nowyingdao==1) {
                    yindaoimg.setBackgroundResource(R.drawable.yindao3);
                    nowyingdao=2;
                } else   if(nowyingdao==2){
                    yindaoimg.setBackgroundResource(R.drawable.yindao4);
                    nowyingdao=3;
                }else   if(nowyingdao==3){
                    yindaoimg.setBackgroundResource(R.drawable.yindao5);
                    nowyingdao=4;
                }else   if(nowyingdao==4){
                    yindaoimg.setBackgroundResource(R.drawable.yindao6);
                    nowyingdao=5;
                }else   if(nowyingdao==5){
                    yindaoimg.setBackgroundResource(R.drawable.yindao7);
                    nowyingdao=6;
                }else   if(nowyingdao==6){
                    yindaoimg.setBackgroundResource(R.drawable.yindao8);
                    nowyingdao=7;
                }else   if(nowyingdao==7){
                    yindaoimg.setBackgroundResource(R.drawable.yindao9);
                    gotofristbtn.setVisibility(View.VISIBLE);
                    jumptoallbtn.setVisibility(View.GONE);
                }


            }
        });
        //---------跳出引导------------
        jumptoallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving "yindao" as "true" records that the guide has been seen; both buttons do
                // the same, and finish removes this screen so Back does not return to it.
                UrlVO.saveShareData("yindao", "true", YinDaoActivity.this);
                Intent i=new Intent(YinDaoActivity.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("cuttid","0");
                startActivity(i);
                finish();

            }
        });
        gotofristbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlVO.saveShareData("yindao", "true", YinDaoActivity.this);
                Intent i=new Intent(YinDaoActivity.this,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("cuttid","0");
                startActivity(i);
                finish();

            }
        });

    }
}
