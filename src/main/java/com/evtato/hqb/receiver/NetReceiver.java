/*
 * The two flag checks are independent, so one broadcast can start both the four sync services and
 * RegisterSyncService. The broadcast's own contents are ignored and connectivity is checked again
 * for each group.
 */
package com.evtato.hqb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtato.hqb.kd.KDGradeSyncService;
import com.evtato.hqb.sd.SDGradeSyncService;
import com.evtato.hqb.service.DormSyncFromPadToPCService;
import com.evtato.hqb.service.RegisterSyncService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

//NetReceiver监听网络状态，如果同步已开启且网络可用，则启动同步服务
public class NetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent1) {
        // Under Android's service rules, starting a service that is already running delivers
        // another start command to it rather than creating a second instance.
        if (SharePreUtils.readBoolean(context, "isSyncOpen") && NetUtil.isCheckNet(context)) {
            //开启同步服务
            Intent intent = new Intent(context, SyncService.class);
            context.startService(intent);
            Intent intent2 = new Intent(context, DormSyncFromPadToPCService.class);
            context.startService(intent2);
            Intent intent3 = new Intent(context,KDGradeSyncService.class);
            context.startService(intent3);
            Intent intent4 = new Intent(context,SDGradeSyncService.class);
            context.startService(intent4);
        }
        // Registration sync has its own preference flag, so it can run while the other sync
        // services stay off.
        if (SharePreUtils.readBoolean(context, "isRegisterSyncOpen") && NetUtil.isCheckNet(context)) {
            Intent intent = new Intent(context, RegisterSyncService.class);
            context.startService(intent);
        }
    }
}
