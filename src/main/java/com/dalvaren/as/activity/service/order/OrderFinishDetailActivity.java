/*
 * Shows one finished order in three swipeable pages (order details, completion record and
 * materials used), with a row of three buttons acting as tabs. The order ID, list type and order
 * type come from the starting Intent. onCreate builds all five page fragments up front, each with
 * arguments stored under the same keys. The pager adapter picks the install pair or the repair
 * pair for pages 1 and 2 according to the order type. Button taps and swipes both go through
 * selectedMenuButton, so the highlight follows the shown page. The activity also acts as the
 * protect and materials listener and can add an action-bar gallery button for the order's photos.
 */
package com.dalvaren.as.activity.service.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.MaterialsChangedListener;
import com.dalvaren.as.ProtectCallBackListener;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.LargeImageActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.controls.MyViewPager;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.service.order.InstallFinishFragment;
import com.dalvaren.as.fragment.service.order.InstallMaterialsFragment;
import com.dalvaren.as.fragment.service.order.OrderDetailFragment;
import com.dalvaren.as.fragment.service.order.RepairFinishFragment;
import com.dalvaren.as.fragment.service.order.RepairMaterialsFragment;
import com.dalvaren.as.model.OrderDetailInfo;

public class OrderFinishDetailActivity extends BaseActionBarActivity implements ProtectCallBackListener, MaterialsChangedListener {

    /**
     * These keys serve both the Intent extras this activity reads and the argument Bundles it
     * gives its fragments, so callers and fragments must use the same names.
     */
    public static final String P_ORDER_ID = "OrderID";
    public static final String P_ORDER_LIST_TYPE = "OrderListType";
    public static final String P_ORDER_TYPE = "OrderType";

    Button btnOrderInfo, btnFinishInfo, btnMaterialsInfo;
    MyViewPager viewPager;
    /**
     * Parsed from the Intent in onCreate; when the extras are missing they fall back to Grab and
     * Install.
     */
    OrderListTypeEnum orderListType;
    OrderTypeEnum orderType;
    String orderID;

    /**
     * Created once in onCreate and handed out by MyAdapter.getItem; both the install and the
     * repair fragments are built for every order, though only one pair is ever paged in.
     */
    OrderDetailFragment orderDetailFragment;
    InstallFinishFragment installFinishFragment;
    InstallMaterialsFragment installMaterialsFragment;
    RepairFinishFragment repairFinishFragment;
    RepairMaterialsFragment repairMaterialsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finish_detail);

        // valueOf converts the stored int back to the enum; a caller that omits the extra gets the
        // Grab list type.
        orderListType = OrderListTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_LIST_TYPE,
                OrderListTypeEnum.Grab.getValue()));
        orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = getIntent().getStringExtra(P_ORDER_ID);
        // Only Install and Repair set a title; any other type keeps the default action-bar title.
        switch (orderType){
            case Install:
                setActionBarTitle("安装单详情");
                break;
            case Repair:
                setActionBarTitle("维修单详情");
                break;
        }

        // Each fragment gets a fresh Bundle, so the arguments of one fragment are never shared
        // with another.
        Bundle args = null;

        // 初始化订单信息
        orderDetailFragment = new OrderDetailFragment();
        args = new Bundle();
        args.putInt(P_ORDER_LIST_TYPE, orderListType.getValue());
        args.putInt(P_ORDER_TYPE, orderType.getValue());
        args.putString(P_ORDER_ID, orderID);
        orderDetailFragment.setArguments(args);

        // 初始化安装完工
        installFinishFragment = new InstallFinishFragment();
        args = new Bundle();
        args.putInt(P_ORDER_LIST_TYPE, orderListType.getValue());
        args.putInt(P_ORDER_TYPE, orderType.getValue());
        args.putString(P_ORDER_ID, orderID);
        // Only the two finish fragments receive an Editable flag, set to false here; the materials
        // fragments get neither that flag nor the list type.
        args.putBoolean("Editable", false);
        installFinishFragment.setArguments(args);

        // 初始化安装新的用料信息
        installMaterialsFragment = new InstallMaterialsFragment();
        args = new Bundle();
        args.putInt(P_ORDER_TYPE, orderType.getValue());
        args.putString(P_ORDER_ID, orderID);
        installMaterialsFragment.setArguments(args);

        // 初始化维修完工
        repairFinishFragment = new RepairFinishFragment();
        args = new Bundle();
        args.putInt(P_ORDER_LIST_TYPE, orderListType.getValue());
        args.putInt(P_ORDER_TYPE, orderType.getValue());
        args.putString(P_ORDER_ID, orderID);
        args.putBoolean("Editable", false);
        repairFinishFragment.setArguments(args);

        // 初始化维修完工的新用料信息
        repairMaterialsFragment = new RepairMaterialsFragment();
        args = new Bundle();
        args.putInt(P_ORDER_TYPE, orderType.getValue());
        args.putString(P_ORDER_ID, orderID);
        repairMaterialsFragment.setArguments(args);

        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every page attached at once, so each fragment keeps
        // its loaded state while the user moves between tabs.
        viewPager.setOffscreenPageLimit(2);
        // Keeps the button highlight in step when the user swipes instead of tapping; positions 0
        // to 2 match the three buttons in order.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectedMenuButton(btnOrderInfo);
                        break;
                    case 1:
                        selectedMenuButton(btnFinishInfo);
                        break;
                    case 2:
                        selectedMenuButton(btnMaterialsInfo);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        btnOrderInfo = (Button) findViewById(R.id.btnOrderInfo);
        // The first button is highlighted by hand because page 0 is shown first and no page-change
        // event arrives for the initial page.
        btnOrderInfo.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
        btnOrderInfo.setTextColor(getResources().getColor(R.color.order_list_menu_selected_text_color));
        btnOrderInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls smoothly to the page and highlights the button directly, so the
                // highlight does not wait for the page-change callback.
                viewPager.setCurrentItem(0, true);
                selectedMenuButton(btnOrderInfo);
            }
        });

        btnFinishInfo = (Button) findViewById(R.id.btnFinishInfo);
        btnFinishInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
                selectedMenuButton(btnFinishInfo);
            }
        });

        btnMaterialsInfo = (Button) findViewById(R.id.btnMaterialsInfo);
        btnMaterialsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, true);
                selectedMenuButton(btnMaterialsInfo);
            }
        });
    }

    /**
     * Resets all three buttons to the normal background and text color, then highlights only the
     * given one, so exactly one tab looks selected after each call.
     */
    private void selectedMenuButton(Button selectedButton) {
        btnOrderInfo.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnFinishInfo.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnMaterialsInfo.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnOrderInfo.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        btnFinishInfo.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        btnMaterialsInfo.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
        selectedButton.setTextColor(getResources().getColor(
                R.color.order_list_menu_selected_text_color));
        selectedButton.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for a page only when its fragment is not already in the
         * FragmentManager, and this returns the prebuilt instances. Example: at index 2 an Install
         * order gets installMaterialsFragment, while any other type gets repairMaterialsFragment.
         * Any index other than 0 or 1 gives the materials page.
         */
        @Override
        public Fragment getItem(int index) {
            if (orderType == OrderTypeEnum.Install) {
                if (index == 0) {
                    return orderDetailFragment;
                } else if (index == 1) {
                    return installFinishFragment;
                } else {
                    return installMaterialsFragment;
                }
            } else {
                if (index == 0) {
                    return orderDetailFragment;
                } else if (index == 1) {
                    return repairFinishFragment;
                } else {
                    return repairMaterialsFragment;
                }
            }
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three menu buttons.
            return 3;
        }
    }

    /**
     * Adds a gallery button on the right of the action bar; a tap opens LargeImageActivity with
     * the order's photos and order type under the keys photos and OrderType.
     */
    public void showGalleyMenu() {
        // 显示图库按钮
        addRightMenuButton(android.R.drawable.ic_menu_gallery, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderFinishDetailActivity.this, LargeImageActivity.class);

                OrderDetailInfo orderDetailInfo = orderDetailFragment.getOrderDetail();
                // When getOrderDetail returns null the tap does nothing, so no image screen opens
                // without photo data.
                if (orderDetailInfo != null) {
                    intent.putParcelableArrayListExtra("photos", orderDetailInfo.getPhotos());
                    intent.putExtra("OrderType", orderType.getValue());
                    startActivityAnimate(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onProtectChanged(boolean isProtect) {
        if(repairMaterialsFragment != null) {
            repairMaterialsFragment.hideTotal(isProtect);
        }
    }

    @Override
    public void onMaterialsChanged(int total) {

    }
}
