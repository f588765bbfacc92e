/*
 * Runs the home screen: a banner carousel, two short message lists, a grid of menu tiles and an
 * in-app update. Data loads are chained through one main-thread Handler keyed by msg.what.
 * imagesSearch replies as case 0, which builds the banner and calls listFcSearch; its reply, case
 * 1, calls listScSearch; and case 2 ends the chain by closing the progress dialog. The grid is
 * assembled by printGridView from the menu list, which holds either fixed tiles or the server
 * menu, and gets counts from listNum, so the menu and count replies may arrive in either order.
 * Updates run on a second Handler keyed by msg.arg1: getNewVersionInfo reads an XML file, a newer
 * version opens a dialog, recClick starts downFile, and the finished file is installed only when
 * its signatures match the installed app.
 */
package com.android.zhfp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lafp.ui.R;
import com.android.zhfp.adapter.ImageAdapter;
import com.android.zhfp.service.VersionCheckService;
import com.android.zhfp.view.CustomDialog;
import com.android.zhfp.view.CustomProgressDialog;
import com.android.zhfp.view.MyDialog;
import com.bumptech.glide.Glide;
import com.gaf.cus.client.pub.entity.PubData;
import com.gaf.cus.client.pub.entity.PubDataList;
import com.gaf.cus.client.pub.entity.UpdataInfo;
import com.gaf.cus.client.pub.entity.UserInfo;
import com.gaf.cus.client.pub.service.PubCommonServiceImpl;
import com.gaf.cus.client.pub.service.PublicCommonServiceImpl;
import com.gaf.cus.client.pub.util.AdapterUtil;
import com.gaf.cus.client.pub.util.Config;
import com.gaf.cus.client.pub.util.DatabaseHelper;
import com.gaf.cus.client.pub.util.ExceptionUtil;
import com.gaf.cus.client.pub.util.ImageLoader;
import com.gaf.cus.client.pub.view.MyGridView;
import com.hsk.bean.RefreshEvent;
import com.hsk.utils.EventBusUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements MyDialog.Receive so the update dialog built in showUpdateDialog reports its button
 * clicks to recClick.
 */
@SuppressLint("SdCardPath")
public class FirstScActivity extends Activity implements MyDialog.Receive
{
    TextView item;
    /**
     * Holds the in_type of the last list query: listFcSearch sets it to 001 and listScSearch to
     * 004 just before sending, the same codes the two more buttons pass on as state.
     */
    String LISTSTATE = "001";
    Context ctx;
    ImageAdapter adapter;
    ListView list_view_fc, list_view_sc;
    MyGridView gridview;
    /**
     * Tiles of the grid, each a map with ICON, NAME, ACTNAME and state, plus TASKCOUNT once counts
     * apply. printGridView appends a closing 精准扶贫 tile on every call, so after any build the last
     * entry is that tile.
     */
    List<Map<String, Object>> menu = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> listFc = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> listSc = new ArrayList<Map<String, Object>>();
    ListFcAdapter listFcAdapter;
    ListScAdapter listScAdapter;
    CustomProgressDialog dialog;
    FrameLayout message_view;
    ImageLoader asyncImageLoader;
    LinearLayout dot_layout;
    UserInfo user;
    DatabaseHelper db;
    Button setting_btn;
    PubDataList publist;
    /**
     * Banner image URLs, one per row of images and in the same order, so a banner position indexes
     * both lists.
     */
    List<String> imageViews;
    /**
     * Banner titles, filled next to imageViews in handler case 0 and handed to the banner as one
     * list.
     */
    List<String> listTitle = new ArrayList<String>();

    /**
     * 滚动图banner
     */
    private Banner mBanner;

    /**
     * Folder on external storage used as the image cache of asyncImageLoader; onCreate creates it
     * when missing.
     */
    static String GUIDE_PATH = Environment.getExternalStorageDirectory() + File.separator + "lafp" + File.separator + "lafpupload";

    /**
     * Rows of the last successful banner reply; the banner click listener reads the row at the
     * clicked position from here.
     */
    List<Map<String, Object>> images;

    /**
     * Created during construction on the main thread, so every case below runs on the UI thread.
     * Each case matches the last argument of one service call: 0 imagesSearch, 1 listFcSearch, 2
     * listScSearch, 3 the menu query, 4 the count query. A code of 00 marks a successful reply
     * throughout.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:// 轮播
                    publist = (PubDataList) msg.obj;
                    // A failed or missing banner reply stops the chain here, so neither message
                    // list is requested.
                    if (publist != null && "00".equals(publist.getCode()))
                    {
                        imageViews.clear();
                        images = publist.getData();
                        for (int i = 0; i < publist.getData().size(); i++)
                        {
                            String url = (String) publist.getData().get(i).get("PATH");
                            // STATE 1 marks a row whose PATH is an image; the list adapters read
                            // the same key to choose how a row's picture is shown.
                            publist.getData().get(i).put("STATE", "1");

                            String title = (String) publist.getData().get(i).get("MESSAGE_ITEM");

                            // PATH holds a server-relative path, made absolute by prefixing the
                            // server root.
                            imageViews.add("http://app-server.example/" + url);
                            listTitle.add(title);
                        }
                        // The banner is started before the first list query goes out, so it shows
                        // while the lists load.
                        initBanner();
                        listFcSearch();
                    } else
                    {
                        // Closes the progress dialog from imagesSearch here, since the list chain
                        // that ends in case 2 is not started.
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                    }

                    break;
                case 1:
                    PubDataList pubdataList = (PubDataList) msg.obj;
                    // An empty or failed first list leaves listFc and its adapter as they were and
                    // shows a toast instead.
                    if ("00".equals(pubdataList.getCode()) && pubdataList.getData() != null && pubdataList.getData().size() > 0)
                    {
                        listFc = pubdataList.getData();
                        // Builds a fresh adapter over listFc, then
                        // setListViewHeightBasedOnChildren sets the list view to the total height
                        // of its rows.
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                listFcAdapter = new ListFcAdapter(ctx);
                                list_view_fc.setAdapter(listFcAdapter);
                                setListViewHeightBasedOnChildren(list_view_fc);
                            }
                        });
                    } else
                    {
                        showToastNow("暂无扶贫咨询发布！");
                    }
                    // Runs after both branches, so the second list is requested and case 2 closes
                    // the dialog even when the first list is empty.
                    listScSearch();
                    break;
                case 2:
                    // Last step of the list chain, so the progress dialog closes here whatever the
                    // reply holds.
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    PubDataList pubdataList2 = (PubDataList) msg.obj;
                    if ("00".equals(pubdataList2.getCode()) && pubdataList2.getData() != null && pubdataList2.getData().size() > 0)
                    {
                        listSc = pubdataList2.getData();
                        listScAdapter = new ListScAdapter(ctx);
                        list_view_sc.setAdapter(listScAdapter);
                        setListViewHeightBasedOnChildren(list_view_sc);
                    } else
                    {
                        showToastNow("暂无扶贫政策发布！");
                    }
                    break;
                case 3:// 获取菜单栏目
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    PubData pub = (PubData) msg.obj;
                    // A failed menu reply builds no grid; a later count reply then finds menu
                    // empty and builds none either.
                    if (pub != null && "00".equals(pub.getCode()) && pub.getData() != null)
                    {
                        List<Map<String, Object>> map = (List<Map<String, Object>>) pub.getData().get("OMENULIST");
                        // in_type 0 makes printGridView keep only the entries whose activity
                        // Config.getActivityName accepts.
                        printGridView("0", map);
                    }
                    break;
                case 4:// 获取展示事务数
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    PubData pubData = (PubData) msg.obj;

                    if (pubData != null && "00".equals(pubData.getCode()))
                    {
                        // Counts are kept even when no grid exists yet, so a menu reply that comes
                        // later picks them up in printGridView.
                        listNum = (List<Map<String, Object>>) pubData.getData().get("LIST");
                        // A grid that already stands (the fixed tiles, or a menu reply that came
                        // first) is built again with the counts. printGridView adds its closing
                        // 精准扶贫 tile back.
                        if (adapter != null && !menu.isEmpty())
                        {
                            menu.remove(menu.size() - 1);
                            printGridView("1", null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化banner数据
     */
    void initBanner()
    {
        //设置图片加载器
        mBanner.setImageLoader(new MyImageLoader());
        //设置图片集合
        mBanner.setImages(imageViews);
        /**设置banner标题**/
        mBanner.setBannerTitles(listTitle);

        //设置轮播时间
        mBanner.setDelayTime(3000);
        //设置banner样式
        mBanner.setBannerStyle(5);

        //banner设置方法全部调用完毕时最后调用
        mBanner.start();

    }

    /**
     * Order matters here: views are found before imagesSearch and printGridView use them, and
     * downTipDlg with its message view exists before getNewVersionInfo can lead to a download. The
     * count query always runs; whether a user is stored decides between the server menu and three
     * fixed tiles.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_sc);
        //注册事件
        EventBusUtils.register(this);
        db = new DatabaseHelper(this);
        // A null user means no one is logged in; it selects the fixed tiles and the 登录 button text
        // below.
        user = db.getUserInfo();
        ctx = this;
        // 版本升级
        Intent intent = new Intent(ctx, VersionCheckService.class);
        // VersionCheckService is started in addition to the in-activity check run by
        // getNewVersionInfo.
        startService(intent);

        File destDir = new File(GUIDE_PATH);
        if (!destDir.exists())
        {
            destDir.mkdirs();
        }

        // 初始化出图片下载器
        asyncImageLoader = new ImageLoader(ctx, GUIDE_PATH, R.drawable.img_demo, false, false);
        menu_name = (TextView) this.findViewById(R.id.menu_name);
        setting_btn = (Button) this.findViewById(R.id.setting_btn);
        dot_layout = (LinearLayout) this.findViewById(R.id.dot_layout);
        message_view = (FrameLayout) this.findViewById(R.id.message_view);

        mBanner = (Banner) this.findViewById(R.id.iv_top_pinkuncun_fragment);
        item = (TextView) this.findViewById(R.id.item);

        // Must exist before imagesSearch, because handler case 0 clears and fills it.
        imageViews = new ArrayList<String>();

        setting_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button text doubles as the login state: 设置 opens settings with request 0,
                // anything else opens Loading with request 1, and onActivityResult acts on each
                // code.
                if ("设置".equals(setting_btn.getText().toString()))
                {
                    Intent i = new Intent(ctx, SetingListActivity.class);
                    i.putExtra("type", "0");
                    startActivityForResult(i, 0);
                } else
                {
                    Intent i = new Intent(ctx, Loading.class);
                    i.putExtra("type", "0");
                    startActivityForResult(i, 1);
                }
            }
        });
        gridview = (MyGridView) this.findViewById(R.id.gridview);
        list_view_fc = (ListView) this.findViewById(R.id.list_view_fc);
        list_view_sc = (ListView) this.findViewById(R.id.list_view_sc);
        // Shows the progress dialog and starts the banner, first list, second list chain.
        imagesSearch();

        // The banner listener reads images only at click time, so it can be attached before any
        // data arrives.
        initEvent();

        // The download dialog and its text view must exist before getNewVersionInfo. A confirmed
        // update shows this dialog, and the progress messages write to message.
        downTipDlg = new CustomDialog(FirstScActivity.this);
        message = (TextView) downTipDlg.findViewById(R.id.message);
        message.setText("正在下载...");

        getNewVersionInfo();

        // 获取展示事务数
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("sqlType", "proc");
        map1.put("sqlKey", "WKV1.A_COUNT1");
        // Reply arrives as handler case 4; it can come before or after the menu reply.
        new PubCommonServiceImpl().loadData(map1, handler, 4);

        if (user != null)
        {
            Map<String, Object> resMap = new HashMap<String, Object>();
            resMap.put("COM_ID", "");
            resMap.put("in_os_type", "android");
            resMap.put("sqlType", "proc");
            resMap.put("sqlKey", "proc_show_menu_lafp");
            // Reply arrives as handler case 3, which adds the accepted server entries to menu.
            new PubCommonServiceImpl().loadData(resMap, handler, 3);
            setting_btn.setText("设置");
        } else
        {
            setting_btn.setText("登录");
            // The three fixed tiles all open PovertyMessageNewActivity and are told apart by their
            // state codes 009, 010 and 011.
            Map<String, Object> map4 = new HashMap<String, Object>();
            map4.put("ICON", "jpxm");
            map4.put("NAME", "扶贫资讯");
            map4.put("ACTNAME", "com.android.zhfp.ui.PovertyMessageNewActivity");
            map4.put("state", "009");
            menu.add(map4);
            Map<String, Object> map5 = new HashMap<String, Object>();
            map5.put("ICON", "lwsc");
            map5.put("NAME", "政策法规");
            map5.put("ACTNAME", "com.android.zhfp.ui.PovertyMessageNewActivity");
            map5.put("state", "010");
            menu.add(map5);
            Map<String, Object> map6 = new HashMap<String, Object>();
            map6.put("ICON", "zxfp");
            map6.put("NAME", "专项扶贫");
            map6.put("ACTNAME", "com.android.zhfp.ui.PovertyMessageNewActivity");
            map6.put("state", "011");
            menu.add(map6);
            // in_type 1 skips the menu filter and only appends the closing tile, applies counts
            // and installs the adapter.
            printGridView("1", null);
        }

        more_btn = (ImageButton) findViewById(R.id.more_btn);
        more_sc_btn = (ImageButton) findViewById(R.id.more_sc_btn);

        more_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ctx, PovertyMessageNewActivity.class);
                intent.putExtra("title", "扶贫资讯");
                // State 001 is the in_type listFcSearch queries with, so the opened screen
                // receives the code of the first list.
                intent.putExtra("state", "001");
                startActivity(intent);
            }
        });

        more_sc_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ctx, PovertyMessageNewActivity.class);
                intent.putExtra("title", "政策法规");
                // 004 is the in_type of listScSearch, the second list.
                intent.putExtra("state", "004");
                startActivity(intent);
            }
        });
    }

    ImageButton more_btn, more_sc_btn;

    private void initEvent()
    {
        mBanner.setOnBannerListener(new OnBannerListener()
        {
            @Override
            public void OnBannerClick(int position)
            {
                Intent intent = new Intent();
                intent.setClass(FirstScActivity.this, PovertyMessageDetailActivity.class);
                // position indexes images, which handler case 0 filled in the same order as the
                // banner URLs.
                intent.putExtra("data", (Serializable) images.get(position));
                intent.putExtra("title", (String) images.get(position).get("title"));
                startActivity(intent);

            }
        });
    }

    /**
     * 自定义轮播图的图片加载器
     */
    class MyImageLoader extends com.youth.banner.loader.ImageLoader
    {
        /**
         * path is one of the URL strings from imageViews; Glide.with this activity ties each load
         * to the activity's lifecycle.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView)
        {
            // 使用Glide加载图片
            Glide.with(FirstScActivity.this).load(path).into(imageView);
        }

    }

    /**
     * Fetches and parses the update XML on a background thread, then hands the result to
     * handlerUpdate as arg1 4 so the version comparison and the dialog run on the main thread.
     */
    void getNewVersionInfo()
    {

        new Thread()
        {

            public void run()
            {
                try
                {
                    String path = "http://app-server.example/update.xml";
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Gives up connecting after 5000 ms.
                    conn.setConnectTimeout(5000);
                    InputStream is = conn.getInputStream();
                    UpdataInfo info = getUpdataInfo(is);
                    is.close();
                    conn.disconnect();

                    Message msg = new Message();
                    msg.arg1 = 4;
                    msg.obj = info;
                    handlerUpdate.sendMessage(msg);

                }
                catch (MalformedURLException e)
                {

                    e.printStackTrace();
                }
                catch (IOException e)
                {

                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // Any failure is only printed; no message is sent, so no update dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Walks the XML once with a pull parser and copies the text of version, url, description and
     * upgrade start tags into one UpdataInfo. Other tags are skipped, a repeated tag overwrites
     * the earlier value, and a missing tag leaves its setter uncalled.
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        UpdataInfo info = new UpdataInfo();
        while (type != XmlPullParser.END_DOCUMENT)
        {
            switch (type)
            {
                case XmlPullParser.START_TAG:
                    if ("version".equals(parser.getName()))
                    {
                        // nextText moves the parser to the element's end tag, so the following
                        // next call continues after this element.
                        info.setVersion(parser.nextText());
                    } else if ("url".equals(parser.getName()))
                    {
                        info.setUrl(parser.nextText());
                    } else if ("description".equals(parser.getName()))
                    {
                        info.setDescription(parser.nextText());
                    } else if ("upgrade".equals(parser.getName()))
                    {
                        info.setUpgrade(parser.nextText());
                    }
                    break;
            }
            type = parser.next();
        }
        return info;
    }

    /**
     * Compares versions part by part between the dots. Parts that are both numbers compare by
     * value, so 1.10 is after 1.9; other parts compare as strings.
     */
    public static int compareVersion(String version1, String version2)
    {
        // split takes a regular expression, so the dot is escaped; 1.2.3 gives the parts 1, 2 and
        // 3.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < parts1.length && i < parts2.length; i++)
        {
            int diff = parts1[i].compareTo(parts2[i]);
            // For two digit-only parts of different length the longer is the larger number, so the
            // length difference decides: 10 against 9 gives 1. Equal-length digit parts keep the
            // string result, which follows numeric order, so 12 against 13 gives a negative value.
            if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+") && parts1[i].length() != parts2[i].length())
            {
                diff = parts1[i].length() - parts2[i].length();
            }
            if (diff != 0)
            {
                return diff;
            }
        }
        // When all shared parts are equal, the version with more parts is later, so 1.2.1 against
        // 1.2 gives 1.
        return parts1.length - parts2.length;
    }

    // 下载提示对话框
    CustomDialog downTipDlg;
    // 下载文件大小
    int downLoadFileSize;
    /**
     * Download URL of the newer version, set by handlerUpdate case 4 and read by recClick.
     */
    String filepath;
    /**
     * Content length of the download, used by handlerUpdate case 6 for the percentage; HttpEntity
     * reports a negative value when the length is unknown.
     */
    long fileSize;
    /**
     * Text view inside downTipDlg that shows download progress; onCreate gives it its first text.
     */
    TextView message;

    /**
     * The title 应用更新 is what recClick matches to pick out this dialog's clicks.
     */
    public void showUpdateDialog(String versiondesc)
    {
        MyDialog dialog = new MyDialog(ctx, R.style.Theme_dialog, "应用更新", versiondesc + "\n您需要更新新版本吗？", "确定更新", "取消更新", null);
        dialog.setCallback(this);
        dialog.show();
    }

    /**
     * Only a type 0 click on the 应用更新 dialog starts the download; other names and types do
     * nothing.
     */
    @Override
    public void recClick(String name, int type, Map<String, Object> msg)
    {
        if ("应用更新".equals(name))
        {
            if (type == 0)
            {
                // filepath is set in handlerUpdate case 4 right after the dialog is shown; both
                // run on the main thread, so it is set before any click is handled.
                downFile(filepath);
            }
        }
    }

    /**
     * Unregisters the EventBus subscriber registered in onCreate, so refreshGridViewData is not
     * called on a destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //反注册事件
        EventBusUtils.unregister(this);

    }

    /**
     * Shows the progress dialog, then streams the file on a background thread to an .apk named
     * from the Config value PINYIN at the root of external storage. Progress, completion and
     * failure go to handlerUpdate as arg1 6, 7 and 8, and down then hands installation to the main
     * thread.
     */
    void downFile(final String url)
    {
        downTipDlg.show();
        new Thread()
        {

            public void run()
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try
                {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Read before the loop so handlerUpdate case 6 can compute percentages.
                    fileSize = entity.getContentLength();

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null)
                    {

                        // update builds the same path, so the name used here must stay in step
                        // with it.
                        File file = new File(Environment.getExternalStorageDirectory(), Config.getConfigInfo(getApplicationContext(), "PINYIN") + ".apk");

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        downLoadFileSize = 0;
                        // Reads in chunks of up to 1024 bytes; each chunk adds to downLoadFileSize
                        // and posts a progress message, so a 20,000,000-byte file sends at least
                        // 19,532 messages.
                        while ((ch = is.read(buf)) != -1)
                        {
                            fileOutputStream.write(buf, 0, ch);
                            downLoadFileSize += ch;
                            // The message carries no count; case 6 reads the shared
                            // downLoadFileSize when handled, so the percentage may already include
                            // later chunks.
                            sendMsg(6);
                        }
                    }
                    downTipDlg.dismiss();
                    sendMsg(7);
                    fileOutputStream.flush();
                    if (fileOutputStream != null)
                    {
                        fileOutputStream.close();
                    }

                    // Runs only after the whole body has been written and the stream closed.
                    down();

                }
                catch (ClientProtocolException e)
                {
                    // Failures are saved through ExceptionUtil and reported as arg1 8, which
                    // closes the dialog and shows a toast.
                    ExceptionUtil expUtil = new ExceptionUtil(ctx);
                    expUtil.saveException(e);
                    e.printStackTrace();
                    sendMsg(8);
                }
                catch (IOException e)
                {
                    ExceptionUtil expUtil = new ExceptionUtil(ctx);
                    expUtil.saveException(e);
                    e.printStackTrace();
                    sendMsg(8);
                }

            }
        }.start();
    }

    /**
     * Only arg1 carries the flag; what stays 0, and handlerUpdate selects on arg1 alone.
     */
    void sendMsg(int flag)
    {
        Message msg = new Message();
        msg.arg1 = flag;
        handlerUpdate.sendMessage(msg);
    }

    void down()
    {
        // Posts to handlerUpdate so the signature check and the installer start run on the main
        // thread.
        handlerUpdate.post(new Runnable()
        {
            public void run()
            {
                update();
                Message msg = handler.obtainMessage();
                String[] dataStr = new String[5];
                dataStr[0] = "13";
                msg.obj = dataStr;
                handlerUpdate.sendMessage(msg);
            }
        });
    }

    /**
     * Installs the downloaded package only when hasSameSignature accepts it; otherwise shows a
     * toast and stops.
     */
    void update()
    {
        File apkFile = new File(Environment.getExternalStorageDirectory(), Config.getConfigInfo(getApplicationContext(), "PINYIN") + ".apk");
        if (!hasSameSignature(apkFile))
        {
            showToastNow("安装包校验失败！");
            return;
        }
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, names this app's package, and carries the same
     * set of signatures as the installed app. A parse failure, an empty signature list or a failed
     * lookup returns false.
     */
    private boolean hasSameSignature(File apkFile)
    {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0)
            {
                return false;
            }
            // Compared as sets, so order does not matter: signatures A, B match B, A, but A alone
            // does not match A, B.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Selects on msg.arg1, not msg.what. 4 is the version info, 6 is download progress, 7 is
     * download done, 8 is a failed download. Other values are ignored.
     */
    Handler handlerUpdate = new Handler()
    {
        // Runs on the main thread, so the dialogs and the message view may be touched here.
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {

                case 4:
                    UpdataInfo info = (UpdataInfo) msg.obj;
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packInfo = null;
                    try
                    {
                        packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // An update is offered only when the server version is after the installed
                    // versionName.
                    if (compareVersion(info.getVersion(), packInfo.versionName) > 0)
                    {
                        showUpdateDialog(info.getDescription());
                        filepath = info.getUrl();
                    }
                    break;
                case 6:
                    // 100L makes the product a long so large files do not overflow an int. For
                    // example, 5,000,000 of 20,000,000 bytes gives 25. Without a length there is
                    // no percentage to show.
                    if (fileSize > 0)
                    {
                        int result = (int) (downLoadFileSize * 100L / fileSize);
                        message.setText("已下载" + result + "%");
                    }
                    break;
                case 7:
                    message.setText("下载完成");
                    break;
                case 8:
                    // The download thread ends after sending this, so closing the dialog here ends
                    // the download flow.
                    downTipDlg.dismiss();
                    showToastNow("下载失败！");
                    break;
            }
        }
    };

    // 获取消息
    @SuppressWarnings("static-access")
    void imagesSearch()
    {
        // Starts the load chain. Handler cases 0 (on failure), 2, 3 and 4 all dismiss this dialog,
        // so whichever of them runs first closes it.
        dialog = CustomProgressDialog.createDialog(ctx);
        dialog.show();
        Map<String, Object> resMap1 = new HashMap<String, Object>();
        resMap1.put("COM_ID", "20160202154016663526100079545859");
        resMap1.put("DEP_ID", "");
        resMap1.put("USER_ID", "");
        resMap1.put("sqlType", "sql");
        resMap1.put("sqlKey", "sql_main_fp_message_client_new");
        // loadDataList gives a list reply, read as PubDataList in handler case 0.
        new PubCommonServiceImpl().loadDataList(resMap1, handler, 0);
    }

    void listFcSearch()
    {
        LISTSTATE = "001";

        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("in_type", LISTSTATE);
        resMap.put("key", "");
        resMap.put("COM_ID", "20160202154016663526100079545859");
        resMap.put("DEP_ID", "");
        resMap.put("USER_ID", "");
        resMap.put("sqlType", "sql");
        resMap.put("sqlKey", "sql_fp_message_list_client");

        Map<String, Object> resMap1 = new HashMap<String, Object>();
        // Requests the first page of three records.
        resMap1.put("currentPage", 1);
        resMap1.put("pageRecordCount", 3);
        resMap.put("page", resMap1);

        // Reply goes to handler case 1, which continues the chain with listScSearch.
        new PublicCommonServiceImpl().loadDataList(resMap, handler, 1);
    }

    void listScSearch()
    {
        LISTSTATE = "004";

        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("in_type", LISTSTATE);
        resMap.put("key", "");
        resMap.put("COM_ID", "20160202154016663526100079545859");
        resMap.put("DEP_ID", "");
        resMap.put("USER_ID", "");
        resMap.put("sqlType", "sql");
        resMap.put("sqlKey", "sql_fp_message_list_client");

        Map<String, Object> resMap1 = new HashMap<String, Object>();
        resMap1.put("currentPage", 1);
        resMap1.put("pageRecordCount", 3);
        resMap.put("page", resMap1);

        // Reply goes to handler case 2, the end of the chain.
        new PublicCommonServiceImpl().loadDataList(resMap, handler, 2);

    }

    /**
     * Renders listFc rows into first_sc_item views and opens the detail screen on a row click.
     * Views are cached per position in hashMap rather than reused through convertView, so each
     * position keeps its own view for the adapter's lifetime and a reload needs a new adapter to
     * start empty.
     */
    class ListFcAdapter extends BaseAdapter
    {
        Context ctx;
        /**
         * Holder of the row last bound; getView assigns it on every call before using it.
         */
        ViewHolder holder = null;

        public ListFcAdapter(Context ctx)
        {
            this.ctx = ctx;
            hashMap = new HashMap<Integer, View>();
        }

        @Override
        public int getCount()
        {
            if (listFc == null || listFc.isEmpty())
            {
                return 0;
            }
            return listFc.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Maps each position to its inflated row view; filled by getView and dropped with the
         * adapter.
         */
        private HashMap<Integer, View> hashMap;

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater li = LayoutInflater.from(ctx);
            View convertView1 = null;
            if (hashMap.get(position) == null) /* 集合中不存在，则创建布局 */
            {
                convertView1 = li.inflate(R.layout.first_sc_item, null);
                holder = new ViewHolder();
                holder.item_vw = (LinearLayout) convertView1.findViewById(R.id.item_vw);
                holder.item_iv = (ImageView) convertView1.findViewById(R.id.item_iv);
                holder.title_tv = (TextView) convertView1.findViewById(R.id.title_tv);
                holder.content_tv = (TextView) convertView1.findViewById(R.id.content_tv);
                holder.read_sum_tv = (TextView) convertView1.findViewById(R.id.read_sum_tv);
                holder.create_date_tv = (TextView) convertView1.findViewById(R.id.create_date_tv);
                convertView1.setTag(holder);
                hashMap.put(position, convertView1);
            } else
            {
                convertView1 = hashMap.get(position);
                holder = (ViewHolder) convertView1.getTag();
            }

            // A missing PATH becomes 0; PATH is read only when STATE is 1.
            String path = "0";
            if (listFc.get(position).get("PATH") == null)
            {
                path = "0";
            } else
            {
                path = (String) listFc.get(position).get("PATH");
            }
            String state = "0";

            if (listFc.get(position).get("STATE") == null)
            {
                state = "0";
            } else
            {
                state = listFc.get(position).get("STATE").toString().trim();
            }

            // STATE picks the picture: 1 loads PATH from the server, 2 and 3 show the video and
            // voice placeholders, and 0, missing or any other value shows the loading image.
            if ("0".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.image_loading);
            } else if ("1".equals(state))
            {
                asyncImageLoader.DisplayImage("http://app-server.example/" + path, holder.item_iv, FirstScActivity.this);
            } else if ("2".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.video_default);
            } else if ("3".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.voice_default);
            } else
            {
                 holder.item_iv.setBackgroundResource(R.drawable.image_loading);
            }

            final String title_str = listFc.get(position).get("MESSAGE_ITEM") == null ? "" : listFc.get(position).get("MESSAGE_ITEM").toString();
            final String content_str = listFc.get(position).get("MESSAGE_CONTENT") == null ? "" : listFc.get(position).get("MESSAGE_CONTENT").toString();
            final String create_date_str = listFc.get(position).get("DATE_TIME") == null ? "" : listFc.get(position).get("DATE_TIME").toString();
            // BROWSE_TIMES is read as a Double and truncated, so 12.0 shows as 12 and a missing
            // value shows as 0.
            final String read_sum_str = listFc.get(position).get("BROWSE_TIMES") == null ? "0" : "" + ((Double) (listFc.get(position).get("BROWSE_TIMES"))).intValue();

            holder.title_tv.setText(title_str);
            holder.content_tv.setText(content_str);
            holder.create_date_tv.setText(" " + create_date_str);
            holder.read_sum_tv.setText(" 阅读数:" + read_sum_str);

            // The position tag lets the click listener find its row in listFc at click time.
            holder.item_vw.setTag(position);
            holder.item_vw.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(ctx, PovertyMessageDetailActivity.class);
                    i.putExtra("data", (Serializable) listFc.get((Integer) v.getTag()));
                    i.putExtra("title", "001");
                    // Request 2: an OK result clears both lists and reloads them in
                    // onActivityResult.
                    startActivityForResult(i, 2);
                }
            });

            return convertView1;
        }

        class ViewHolder
        {
            LinearLayout item_vw;
            ImageView item_iv;
            TextView title_tv, content_tv, read_sum_tv, create_date_tv;
        }
    }

    /**
     * Renders listSc the way ListFcAdapter renders listFc, except that rows are inflated against
     * the list without attaching, and STATE values other than 0 to 3 show the voice placeholder.
     */
    class ListScAdapter extends BaseAdapter
    {
        Context ctx;
        ViewHolder holder = null;

        public ListScAdapter(Context ctx)
        {
            this.ctx = ctx;
            hashMap = new HashMap<Integer, View>();
        }

        @Override
        public int getCount()
        {
            if (listSc == null || listSc.isEmpty())
            {
                return 0;
            }
            return listSc.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private HashMap<Integer, View> hashMap;

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater li = LayoutInflater.from(ctx);
            View convertView1 = null;
            if (hashMap.get(position) == null) /* 集合中不存在，则创建布局 */
            {
                // Passing the parent with false applies the list's layout parameters to the row
                // without adding it to the list.
                convertView1 = li.inflate(R.layout.first_sc_item, parent, false);
                holder = new ViewHolder();
                holder.item_vw = (LinearLayout) AdapterUtil.get(convertView1, R.id.item_vw);
                holder.item_iv = (ImageView) AdapterUtil.get(convertView1, R.id.item_iv);
                holder.title_tv = (TextView) AdapterUtil.get(convertView1, R.id.title_tv);
                holder.content_tv = (TextView) AdapterUtil.get(convertView1, R.id.content_tv);
                holder.read_sum_tv = (TextView) AdapterUtil.get(convertView1, R.id.read_sum_tv);
                holder.create_date_tv = (TextView) AdapterUtil.get(convertView1, R.id.create_date_tv);
                convertView1.setTag(holder);
                hashMap.put(position, convertView1);
            } else
            {
                convertView1 = hashMap.get(position);
                holder = (ViewHolder) convertView1.getTag();
            }

            String path = "0";
            if (listSc.get(position).get("PATH") == null)
            {
                path = "0";
            } else
            {
                path = (String) listSc.get(position).get("PATH");
            }
            String state = "0";

            if (listSc.get(position).get("STATE") == null)
            {
                state = "0";
            } else
            {
                state = listSc.get(position).get("STATE").toString().trim();
            }

            if ("0".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.image_loading);
            } else if ("1".equals(state))
            {
                asyncImageLoader.DisplayImage("http://app-server.example/" + path, holder.item_iv, FirstScActivity.this);
            } else if ("2".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.video_default);
            } else if ("3".equals(state))
            {
                holder.item_iv.setBackgroundResource(R.drawable.voice_default);
            } else
            {
                holder.item_iv.setBackgroundResource(R.drawable.voice_default);
            }

            final String title_str = listSc.get(position).get("MESSAGE_ITEM") == null ? "" : listSc.get(position).get("MESSAGE_ITEM").toString();
            final String content_str = listSc.get(position).get("MESSAGE_CONTENT") == null ? "" : listSc.get(position).get("MESSAGE_CONTENT").toString();
            final String create_date_str = listSc.get(position).get("DATE_TIME") == null ? "" : listSc.get(position).get("DATE_TIME").toString();
            final String read_sum_str = listSc.get(position).get("BROWSE_TIMES") == null ? "0" : "" + ((Double) (listSc.get(position).get("BROWSE_TIMES"))).intValue();

            holder.title_tv.setText(title_str);
            holder.content_tv.setText(content_str);
            holder.create_date_tv.setText(" " + create_date_str);
            holder.read_sum_tv.setText(" 阅读数:" + read_sum_str);

            holder.item_vw.setTag(position);
            holder.item_vw.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(ctx, PovertyMessageDetailActivity.class);
                    i.putExtra("data", (Serializable) listSc.get((Integer) v.getTag()));
                    // 004 marks the second list for the detail screen, as 001 does for the first.
                    i.putExtra("title", "004");
                    startActivityForResult(i, 2);
                }
            });

            return convertView1;
        }

        class ViewHolder
        {
            LinearLayout item_vw;
            ImageView item_iv;
            TextView title_tv, content_tv, read_sum_tv, create_date_tv;
        }
    }

    // 显示表格
    TextView menu_name;
    /**
     * Count rows from the latest count reply, each with MENU_NAME and NUM_COUNT; empty until
     * handler case 4 succeeds.
     */
    private List<Map<String, Object>> listNum = new ArrayList<Map<String, Object>>();

    /**
     * Builds the grid from menu. in_type 0 first copies into menu the entries of menu_tmp whose
     * activity Config.getActivityName accepts; any other in_type uses menu as it stands. Each call
     * then appends one 精准扶贫 tile, applies the counts in listNum, and installs a new adapter and
     * click listener.
     */
    void printGridView(final String in_type, List<Map<String, Object>> menu_tmp)
    {
        if ("0".equals(in_type))
        {
            int len = menu_tmp.size();
            for (int n = 0; n < len; n++)
            {
                String activityname = (String) menu_tmp.get(n).get("ACTNAME");
                System.out.println("activityname===" + activityname);
                // The lookup key is the class name from its last dot on, dot included:
                // com.android.zhfp.ui.PovertyMessageNewActivity gives .PovertyMessageNewActivity.
                if (Config.getActivityName(this, activityname
                        .substring(activityname.lastIndexOf("."))))
                {
                    // Accepted entries are appended after any tiles menu already holds.
                    menu.add(menu_tmp.get(n));
                }
            }

        }

        //添加精准扶贫标签
        Map<String, Object> map = new HashMap<String, Object>();
        // Its ACTNAME is a marker rather than a class name; the click listener checks for it
        // first.
        map.put("ICON", "jzfp");
        map.put("NAME", "精准扶贫");
        map.put("ACTNAME", "精准扶贫");
        map.put("state", "001");
        menu.add(map);

        // Every tile is compared by name with every count row; with two count rows of the same
        // name, the later one wins.
        if (listNum.size() > 0)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                String name = String.valueOf(menu.get(i).get("NAME"));
                for (int j = 0; j < listNum.size(); j++)
                {
                    String menu_name = String.valueOf(listNum.get(j).get("MENU_NAME"));
                    // NUM_COUNT arrives as a Double and is truncated, so 3.0 becomes a TASKCOUNT
                    // of 3.
                    int num_count = ((Double) listNum.get(j).get("NUM_COUNT")).intValue();
                    if (name.equals(menu_name))
                    {
                        menu.get(i).put("TASKCOUNT", "" + num_count);
                    }
                }

            }

        }

        // A new ImageAdapter over the same menu list each time, so the grid shows the list after
        // the changes above.
        adapter = new ImageAdapter(this, menu);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads menu at click time, with the position taken from the adapter built over
                // that same list.
                String activityname = (String) menu.get(position).get("ACTNAME");
                if ("精准扶贫".equals(activityname))
                {
                    // The marker tile opens another installed app by its package; without that app
                    // a toast says it is not installed.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.gsww.jzfp_jx");
                    if (launchIntent != null)
                    {
                        startActivity(launchIntent);
                    } else
                    {
                        Toast.makeText(ctx, "您手机上未安装精准扶贫客户端！", Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    try
                    {
                        Intent intent = new Intent();
                        // ACTNAME is a full class name inside this package, started with the
                        // tile's NAME as title and its state code.
                        intent.setClassName(getPackageName(), activityname);
                        intent.putExtra("title", (String) menu.get(position).get("NAME"));
                        intent.putExtra("state", (String) menu.get(position).get("state"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        // A failed start, such as a class name this package lacks, is only
                        // printed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Back twice within 2000 ms exits: a first press at 10,000 ms shows the toast and stores the
     * time, a second at 11,500 ms finishes and ends the process, and one at 12,500 ms would show
     * the toast again. Other keys get the default handling.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else
            {
                finish();
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    long exitTime = 0;

    @Override
    public void onStart()
    {
        // Autoplay runs only while the activity is visible; onStop stops it again.
        super.onStart();
        mBanner.startAutoPlay();

    }

    @Override
    public void onStop()
    {
        super.onStop();
        mBanner.stopAutoPlay();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the settings screen, 1 the login screen, 2 a detail screen; each acts only
        // on RESULT_OK.
        switch (requestCode)
        {
            case 0:
                if (resultCode == RESULT_OK)
                {
                    // An OK result from settings closes the home screen.
                    finish();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK)
                {
                    // After a login the grid is rebuilt from the server: menu is emptied so the
                    // menu reply starts fresh, counts and menu are requested again, and the button
                    // switches to 设置.
                    menu.clear();
                    // 获取展示事务数
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("sqlType", "proc");
                    map1.put("sqlKey", "WKV1.A_COUNT1");
                    new PubCommonServiceImpl().loadData(map1, handler, 4);
                    Map<String, Object> resMap = new HashMap<String, Object>();
                    resMap.put("in_os_type", "android");
                    resMap.put("sqlType", "proc");
                    resMap.put("sqlKey", "proc_show_menu_lafp");
                    new PubCommonServiceImpl().loadData(resMap, handler, 3);
                    setting_btn.setText("设置");
                }
                break;
            case 2:
                if (resultCode == RESULT_OK)
                {
                    // The adapters are dropped along with their row caches, and taken off the
                    // lists, which no longer show the cleared rows. New adapters inflate fresh
                    // rows. The reload restarts at listFcSearch, and handler case 2 dismisses the
                    // dialog.
                    listFc.clear();
                    listSc.clear();
                    listFcAdapter = null;
                    listScAdapter = null;
                    list_view_fc.setAdapter(null);
                    list_view_sc.setAdapter(null);
                    if (dialog == null)
                    {
                        dialog = new CustomProgressDialog(ctx);
                    }
                    if (!dialog.isShowing())
                        dialog.show();
                    listFcSearch();
                }
                break;
        }

    }

    /* 显示Toast弹出框 */
    private void showToastNow(String message)
    {
        Toast toast = Toast.makeText(FirstScActivity.this, message, Toast.LENGTH_SHORT);
        // Centered on screen instead of the default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        // Sums the measured height of every row plus the dividers between them and sets that as
        // the list height, so the list shows all its rows at once. Returns without change when the
        // list or its adapter is missing.
        if (listView == null)
        {
            return;
        }

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // No convertView is passed; with this file's adapters the call returns the cached view
            // for the position.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  /* 计算子项View 的宽高 */
            totalHeight += listItem.getMeasuredHeight();  /* 统计所有子项的总高度 */
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: 3 rows of 200 px with a 2 px
        // divider give 600 + 4 = 604.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        /* listView.getDividerHeight()获取子项间分隔符占用的高度
         * params.height最后得到整个ListView完整显示需要的高度
         * */
        listView.setLayoutParams(params);
    }

    //EventBus接收到回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGridViewData(RefreshEvent event)
    {
        // Delivered by EventBus on the main thread; a refresh event rebuilds the grid the same way
        // a login result does, but leaves the button text as it is.
        if (event.isRefresh())
        {
            menu.clear();
            // 获取展示事务数
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("sqlType", "proc");
            map1.put("sqlKey", "WKV1.A_COUNT1");
            new PubCommonServiceImpl().loadData(map1, handler, 4);
            Map<String, Object> resMap = new HashMap<String, Object>();
            resMap.put("in_os_type", "android");
            resMap.put("sqlType", "proc");
            resMap.put("sqlKey", "proc_show_menu_lafp");
            new PubCommonServiceImpl().loadData(resMap, handler, 3);

        }
    }

}
