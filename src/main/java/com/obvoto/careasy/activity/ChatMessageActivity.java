/*
 * Shows one car task's chat screen: a header with the task details, a collapsible details footer
 * and an embedded chat fragment. The car info and title come from the intent extras and must be
 * read before the views are filled. Header buttons start the car location map, the member list or
 * a phone dial with the user's number, passing the car info along in extras. A static instance
 * field exposes the live activity between initialisation and destruction.
 */
package com.obvoto.careasy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarInfor;
import com.obvoto.careasy.fragment.chatfragment.ChatFragment;
import com.obvoto.careasy.utils.FooterAnimation;
import com.obvoto.careasy.utils.DateFormatUtils;
import com.hyphenate.util.EasyUtils;

/**
 * 聊天信息的数据显示，可以查看地内容
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener {
    //当前实例
    public static ChatMessageActivity instance = null;

    private Button backButton;  //标题头 返回
    private TextView titleView; //标题头 名称
    private Button personButton; //标题头 群聊对象

    //页面
    private Intent intent;
    private Bundle extras;
    private TextView carNoView; //车牌号
    private TextView timeView;  //出车时间
    private TextView personView;  //用车人
    private TextView phoneView;  //联系方式
    private TextView upPlaceView;  //上车地点
    private TextView downPlaceView;  //下车地点
    private TextView remarkView;   //备注信息
    private TextView deptView;  //使用部门
    private TextView numView;  //搭乘人数
    private TextView dayView;  //用车多少天

    private CarInfor carInfor;

    //动画
    private ImageView iconView;
    private LinearLayout mapButton;
    private LinearLayout detailsButton;
    private ImageView telView;  //打电话
    //屏幕的总宽度
    private int screenWidth = 0;
    //分辨率
    private float density = 0;

    //title
    private String title;

    //fragment
    private ChatFragment chatFragment;
    private String userId;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_chat_message);
        // The extras are read first because initViews uses title and carInfor. The screen metrics
        // come before the views because the footer measurement uses them.
        readIntentExtras();
        //设置分辨率
        initScreenMetrics();
        //初始化布局
        initViews();
    }


    //初始化布局
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_title_back);
        titleView = (TextView) findViewById(R.id.titlsname);
        titleView.setText(title);
        personButton = (Button) findViewById(R.id.acitionbar_person); //群的成员
        //点击事件
        backButton.setOnClickListener(this);
        personButton.setOnClickListener(this);

        carNoView = (TextView) findViewById(R.id.carno_name);
        timeView = (TextView) findViewById(R.id.usercartime);
        personView = (TextView) findViewById(R.id.usercarperson);
        phoneView = (TextView) findViewById(R.id.userpersonphone);
        upPlaceView = (TextView) findViewById(R.id.upplace);
        downPlaceView = (TextView) findViewById(R.id.downplace);
        deptView = (TextView) findViewById(R.id.userpersondept);
        numView = (TextView) findViewById(R.id.userpersonnum);
        dayView = (TextView) findViewById(R.id.usercarday);
        remarkView = (TextView) findViewById(R.id.beizhu);

        mapButton = (LinearLayout) findViewById(R.id.seemap);
        detailsButton = (LinearLayout) findViewById(R.id.seedetails);
        telView = (ImageView) findViewById(R.id.tel);
        //按钮的点击效果
        iconView = (ImageView) findViewById(R.id.icon_view);

        // The footer is measured at the screen width minus 10 dp. For example, 1080 px at density
        // 3 gives 1050 px. A height spec of 0 leaves the height unconstrained.
        final RelativeLayout footer = (RelativeLayout) findViewById(R.id.footerbottom);

        int    widthS = (int) (screenWidth - 10 * density);
        int    width = View.MeasureSpec.makeMeasureSpec(widthS,
                View.MeasureSpec.EXACTLY);
        footer.measure(width, 0);
        LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams)footer.getLayoutParams();
        // A negative bottom margin equal to the measured height starts the footer pushed out
        // below, and GONE hides it until the details button runs the footer animation.
        footerParams.bottomMargin = -footer.getMeasuredHeight();
        footer.setVisibility(View.GONE);

        mapButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        telView.setOnClickListener(this);

        // 添加数据
        carNoView.setText(carInfor.getCarNo());
        timeView.setText(DateFormatUtils.formatDate(carInfor.getStarttime()));
        personView.setText(carInfor.getUserperson());
        phoneView.setText(carInfor.getUserphone());
        upPlaceView.setText(carInfor.getUpplace());
        downPlaceView.setText(carInfor.getDownplace());
        deptView.setText(carInfor.getDept());
        numView.setText(carInfor.getRenshu());
        dayView.setText(carInfor.getDays());
        remarkView.setText(carInfor.getBeizu());


        //添加聊天页面
        // A recreated screen keeps the chat fragment that the fragment manager restored.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // A new fragment is added only when none is found. It gets the same extras as this
        // activity, so it can read the values this screen received.
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }


    private void initScreenMetrics() {
        // The static instance is set here and cleared in onDestroy, so it is non-null only while
        // this screen is alive.
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
    }
    /**
     * 读取前一页面传递的参数
     */
    private void readIntentExtras() {

        intent = this.getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                carInfor = extras.getParcelable("carInfor");
                // carInfor is read before any null check, so the "carInfor" extra is required
                // whenever extras are present.
                title = carInfor.getIdenNo();
                userId = extras.getString("userId");
                Log.v("appdebug", userId + "");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 百度统计(onPause中调用)
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 百度统计(onResume中调用)
        StatService.onResume(this);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so leaving the screen is left to the fragment. When
        // this is the only activity in its task, the main tab screen is started so the user does
        // not drop out of the app.
        chatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
        }
    }

    //详情底栏的展开/收起动画
    private void showFooterAnimation() {
        View footer = findViewById(R.id.footerbottom);
        FooterAnimation animation = new FooterAnimation(footer, iconView);
        footer.startAnimation(animation);
    }

    //打电话给用车人，拨打电话
    private void dialPhone() {
        // The DIAL action only opens the dialer with the number filled in. The user still has to
        // place the call.
        Intent intent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + carInfor.getUserphone()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //用车的车辆位置信息
    private void openCarMap() {

        Intent chatmap = new Intent(ChatMessageActivity.this, CarListLocationActivity.class);

        // 返回信息给地图
        Bundle bund = new Bundle();
        // The location screen reads only "carNo", "id" and "applyId". It splits "carNo" on "|" for
        // its spinner and sends "applyId" as applycarId.
        bund.putParcelable("carStatus", carInfor);
        bund.putString("idenNo",carInfor.getIdenNo());
        bund.putString("carNo",carInfor.getCarNo());
        bund.putString("id", carInfor.getId());  //任务id
        bund.putString("applyId", carInfor.getApplycarID());  //申请id
        chatmap.putExtras(bund);
        startActivity(chatmap);
    }

    //用车车辆成员信息
    private void openMembers() {
        Intent chatmember = new Intent(ChatMessageActivity.this, ChatMemberActivity.class);

        if (carInfor != null) {
            // ChatMemberActivity reads this "taskbean" extra and uses its id as the member request
            // parameter.
            chatmember.putExtra("taskbean", carInfor);
        }
        startActivity(chatmember);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:  //返回
                this.finish();
                break;
            case R.id.tel:  //打电话
                dialPhone();
                break;
            case R.id.seemap:  //地图
                openCarMap();
                break;
            case R.id.seedetails:  //详情
                showFooterAnimation();
                break;
            case R.id.acitionbar_person:  //人物
                openMembers();
                break;
        }
    }

}
