/*
 * Fragment that shows the sessions held in mSessions. They are filled from a local-session stream
 * subscribed in onCreate, so the stream outlives the fragment's view. Each onResume starts a
 * server fetch whose result reaches the screen only through that local stream. A banner driven by
 * TcpState bus events and AppInfoUtils.tcpstate reports connection problems. On every list change
 * the unread total is written to CacheVariableUtils before HomeActivity redraws the tab badge.
 * SessionAdapter binds rows straight from mSessions, and a click clears the row's unread count
 * before opening ChatActivity. Both kinds of subscription end in onDestroy.
 */
package com.evrovan.teemo.r1.business.home.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpState;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.SessionRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.TcpManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.ImageUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 聊天tab：会话列表（家庭群聊、单聊、群组）
 * <p>
 * The list comes from the local session table, which re-emits on every change (new messages,
 * read state, server sync). The server's session list is fetched each time the tab is shown and
 * is written to the local table by SessionRepository. The chat tab's badge is the sum of the
 * sessions' unread counts.
 */
@NBSInstrumented
public class SessionFragment extends BaseFragment {

    private static final String TAG = SessionFragment.class.getSimpleName();

    /**
     * Root view, inflated once and then reused. It stays null until onCreateView first runs, and
     * refreshList and updateTcpState return early while it is null.
     */
    private View view;
    private TextView title;
    private View noSupportLayout;
    private TextView noSupportTv;
    private RecyclerView mRecyclerView;
    private TextView emptyTv;

    private SessionAdapter mAdapter;
    /**
     * The adapter's backing list. It is replaced in place (clear, then addAll) and only touched in
     * main-thread callbacks and adapter binding.
     */
    private final List<SessionBean> mSessions = new ArrayList<>();

    /**
     * Long-lived subscriptions made in onCreate (local sessions and TCP state), cleared in
     * onDestroy.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Kept apart from mSubscriptions so getRemoteSessions can tell whether a fetch is still
     * running.
     */
    private Subscription mRemoteSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before subscribe(), so emissions that arrive before the view is built
        // still fill mSessions. refreshList skips the notify until the view exists.
        mAdapter = new SessionAdapter();
        subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so detaching and re-attaching the tab reuses it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_session, null);
            title = (TextView) view.findViewById(R.id.activity_base_title_tv);
            noSupportLayout = view.findViewById(R.id.layout_no_support);
            noSupportTv = (TextView) view.findViewById(R.id.tv_no_support);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_session);
            emptyTv = (TextView) view.findViewById(R.id.tv_empty_session);

            title.setText(getString(R.string.chat));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
        }
        // Runs on every onCreateView, so sessions that arrived while the view was detached are
        // drawn when it comes back.
        refreshList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TcpState events that came while the view was null were dropped by updateTcpState, so the
        // current state is applied again here.
        updateTcpState(AppInfoUtils.tcpstate);
        // The server is asked on every resume; the guard in getRemoteSessions prevents overlapping
        // requests.
        getRemoteSessions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if the fragment never reached onResume.
        if (mRemoteSubscription != null) {
            mRemoteSubscription.unsubscribe();
        }
        mSubscriptions.clear();
    }

    private void subscribe() {
        Subscription local = SessionRepository.getInstance().getLocalSessions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SessionBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SessionBean> sessionBeans) {
                        showSessions(sessionBeans);
                    }
                });
        mSubscriptions.add(local);

        Subscription tcp = RxBus.getDefault().toObservable(TcpState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpState>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpState tcpState) {
                        updateTcpState(tcpState.state);
                    }
                });
        mSubscriptions.add(tcp);
    }

    /**
     * Asks the server for the session list; the reply lands in the local table, whose query then
     * re-emits. A request still running is not started twice.
     */
    private void getRemoteSessions() {
        // A Subscriber is unsubscribed once it completes or fails, so after a finished or failed
        // request the next resume starts a new one.
        if (mRemoteSubscription != null && !mRemoteSubscription.isUnsubscribed()) {
            return;
        }
        mRemoteSubscription = SessionRepository.getInstance().getRemoteSessions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SessionBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged; the list keeps showing the local sessions.
                        LogUtils.e(TAG, "get sessions from server failed:" + e.getMessage());
                    }

                    @Override
                    public void onNext(List<SessionBean> sessionBeans) {
                        // The list is only counted for the log, with null counted as 0; what the
                        // screen shows comes through the local stream.
                        LogUtils.d(TAG, "get sessions from server:" + (sessionBeans == null ? 0 : sessionBeans.size()));
                    }
                });
    }

    private void showSessions(List<SessionBean> sessionBeans) {
        mSessions.clear();
        int unread = 0;
        // A null emission empties the list, sets the unread total to 0 and leads refreshList to
        // show the empty text.
        if (sessionBeans != null) {
            mSessions.addAll(sessionBeans);
            for (SessionBean sessionBean : sessionBeans) {
                // Negative counts are clamped to 0 so they cannot lower the total. For example,
                // counts 3, -1 and 120 sum to 123.
                unread += Math.max(sessionBean.unreadnum, 0);
            }
        }
        // The tab badge follows the unread counts that the sessions hold.
        CacheVariableUtils.getInstance().setUnReadChatNum(LoginRepository.getInstance().getUserId() + "", unread);
        // The instanceof check is false when getActivity() is null, so a detached fragment skips
        // the tab redraw.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).checkTabRedPoint();
        }
        refreshList();
    }

    private void refreshList() {
        if (view == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        // The empty text is shown exactly when mSessions has no rows.
        emptyTv.setVisibility(mSessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The first row shows when there is no network or the TCP connection is not up.
     */
    private void updateTcpState(int state) {
        if (view == null) {
            return;
        }
        String tips = null;
        // The network is checked first: with no network, that message is shown whatever the TCP
        // state is.
        if (!NetWorkUtils.hasNetWork()) {
            tips = "当前网络不可用，请检查网络设置";
        } else if (state == TcpManager.CONNECTING) {
            tips = "正在连接...";
        } else if (state == TcpManager.NOT_CONNECT || state == TcpManager.CONNECT_ERROR
                || state == TcpManager.UNKNOWN) {
            tips = "未连接，消息可能无法及时收发";
        }
        if (tips == null) {
            noSupportLayout.setVisibility(View.GONE);
        } else {
            noSupportTv.setText(tips);
            noSupportLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the session's unread count and opens the chat with it as the "session" extra.
     */
    private void openSession(SessionBean sessionBean) {
        // Only a positive count triggers the repository write, so opening an already-read session
        // writes nothing. The bean is zeroed in place, so the row and the extra passed to the chat
        // both show 0 at once.
        if (sessionBean.unreadnum > 0) {
            sessionBean.unreadnum = 0;
            SessionRepository.getInstance().clearUnread(sessionBean.chat_id);
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("session", sessionBean);
        startActivity(intent);
    }

    /**
     * A two-person chat is named after the member, as the chat title is; other sessions use
     * role_name, then name.
     */
    private String getSessionName(SessionBean sessionBean, Member member) {
        // A found member overrides the session's own names. Member is only looked up for single
        // chats, so group sessions always fall through to role_name or name.
        if (member != null) {
            return member.getShowName();
        }
        if (!TextUtils.isEmpty(sessionBean.role_name)) {
            return sessionBean.role_name;
        }
        return sessionBean.name;
    }

    private String getSessionHead(SessionBean sessionBean, Member member) {
        // photo_100 is tried before photo_200, then the member's icon. An empty string is passed
        // on to setHeaderImage together with the name when none of them is set.
        if (!TextUtils.isEmpty(sessionBean.photo_100)) {
            return sessionBean.photo_100;
        }
        if (!TextUtils.isEmpty(sessionBean.photo_200)) {
            return sessionBean.photo_200;
        }
        if (member != null) {
            return member.getIconUrl();
        }
        return "";
    }

    private class SessionVH extends RecyclerView.ViewHolder {
        private SimpleDraweeView head;
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView unread;
        private ImageView sendFail;

        public SessionVH(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.iv_session_head);
            name = (TextView) itemView.findViewById(R.id.tv_session_name);
            content = (TextView) itemView.findViewById(R.id.tv_session_content);
            time = (TextView) itemView.findViewById(R.id.tv_session_time);
            unread = (TextView) itemView.findViewById(R.id.tv_session_unread);
            sendFail = (ImageView) itemView.findViewById(R.id.iv_session_send_fail);
        }
    }

    private class SessionAdapter extends RecyclerView.Adapter<SessionVH> {

        @Override
        public SessionVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SessionVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_session, parent, false));
        }

        @Override
        public void onBindViewHolder(SessionVH holder, int position) {
            final SessionBean sessionBean = mSessions.get(position);
            Member member = null;
            // Only single chats look up a member, by chat_id. For every other chat type member
            // stays null, so the name and head come from the session itself.
            if (sessionBean.chattype == SessionBean.SINGLE_CHAT) {
                member = R1UserManager.getInstance().findMemberById(sessionBean.chat_id);
            }
            String name = getSessionName(sessionBean, member);
            holder.name.setText(name);
            // The head image is sized at 48 dp, converted to pixels.
            ImageUtils.setHeaderImage(holder.head, getSessionHead(sessionBean, member), name, DensityUtils.dip2px(48));

            holder.content.setText(sessionBean.content == null ? "" : sessionBean.content);
            // The send-fail icon appears only when the session's last message has the SENDFAIL
            // state value.
            holder.sendFail.setVisibility(sessionBean.chat_data_sendState == ChatMsgBean.SendStatus.SENDFAIL.getValue()
                    ? View.VISIBLE : View.GONE);
            // A stamp of 0 or less counts as unknown and leaves the time blank.
            if (sessionBean.chat_local_stamp > 0) {
                holder.time.setText(TimestampUtils.viewChatColDate(sessionBean.chat_local_stamp));
            } else {
                holder.time.setText("");
            }

            // Same badge forms as the chat tab: "99+" above 99, hidden at 0.
            if (sessionBean.unreadnum > 99) {
                // Examples: unreadnum 150 shows "99+", 7 shows "7", and 0 or a negative value
                // hides the badge.
                holder.unread.setText("99+");
                holder.unread.setVisibility(View.VISIBLE);
            } else if (sessionBean.unreadnum > 0) {
                holder.unread.setText("" + sessionBean.unreadnum);
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, capturing this position's bean, so a recycled
            // holder always opens the session it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NBSEventTraceEngine enter and exit calls bracket the click for the
                    // tracing agent and must stay paired around openSession.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    openSession(sessionBean);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSessions.size();
        }
    }
}
