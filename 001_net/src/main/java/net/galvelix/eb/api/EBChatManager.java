/*
 * Sends chat messages and their payloads to the server through clientService in two stages. First,
 * a cm_msg request announces the message and returns a msg-id. Then ds_send pushes the payload in
 * 1100-byte blocks, and ds_check asks the server which blocks arrived. send starts the chain:
 * types 0, 11 and 111 are queued in PicSendQueue together with this manager, while any other type
 * goes straight to eb_ds_send. A NEED_RESEND answer makes eb_ds_check_success rebuild only the
 * listed blocks and hand them to eb_ds_sendAndCheck, which checks again, so the cycle repeats
 * until another code arrives or the failed checks for that msg-id exceed 10. The outcome is
 * written to the shared ChatRoomRichMsg status: 3 with an error text on failure, 2 on completion
 * (then 11 for type 111).
 */
package net.galvelix.eb.api;

import android.annotation.SuppressLint;
import android.os.Message;

import com.misavia.utils.FileUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galvelix.eb.api.runnable.DownLoadQueue;
import net.galvelix.eb.api.runnable.PicSendQueue;
import net.galvelix.eb.callback.EBCallBack;
import net.galvelix.eb.constants.EB_CALL_SIGN;
import net.galvelix.service.cache.EbCache;
import net.galvelix.service.constants.ApiConstants;
import net.galvelix.service.constants.EB_STATE_CODE;
import net.galvelix.service.entity.ChatRoomRichMsg;
import net.galvelix.service.localdatabase.DbDao;
import net.galvelix.sotp.entity.AtFile;
import net.galvelix.sotp.entity.PvParam;
import net.galvelix.sotp.entity.Response;
import net.galvelix.sotp.entity.SendData;
import net.galvelix.utils.CallBackUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 发送聊天信息管理
 * 
 */
public class EBChatManager extends EBBaseManager implements EBChatManagerInterface {

    /**
     * Passes the server address to the base manager; clientService, used by every request below,
     * is not declared in this class.
     */
    public EBChatManager(String addr) {
        super(addr);
    }
    @Override
    public void send(final Long from_uid,final Long sTo_uid, int iPrivate, final Long chatid, int msg_type,int off_file,
        final ChatRoomRichMsg pRichMsg){
        // Only a type 111 message with a file path gets a file name: the text after the last '/'.
        // For example, /sdcard/a/b.pdf gives b.pdf, which is sent as the cm_msg content.
        String fileName=null;
        if(StringUtils.isNotBlank(pRichMsg.getFilePath())&&pRichMsg.getType()==111){
             fileName=StringUtils.substringAfterLast(pRichMsg.getFilePath(), "/");
        }
        byte[] attach=pRichMsg.getFormatSend();
        long size=0;
        // A type 0 message with no formatted bytes fails before anything is sent: status 3 with an
        // image-unavailable error.
        if(pRichMsg.getType()==0&&attach==null){
            pRichMsg.setStatusWithChanged(3);
            pRichMsg.setErrMsg("无法获取图片");
            return;
        }
        // The announced size is the file length for a type 111 file and the formatted byte count
        // otherwise. If the file cannot be measured, the error is only logged and the size stays
        // 0.
        if(StringUtils.isNotBlank(pRichMsg.getFilePath())&&pRichMsg.getType()==111){
            try {
                File file=new File(pRichMsg.getFilePath());
                size=FileUtils.getFileSize(file);
            } catch (Exception e) {
                LogUtils.e("发送的文件无法读取"+e.getMessage());
            }
        }else{
            size=Long.valueOf(attach.length+"");
        }
        // Announces the message with no r-id and a pack-len of 1100, the same block size that
        // pack_bytes and every block send below use.
        eb_cm_msg(from_uid, null, sTo_uid, iPrivate, chatid, msg_type,pRichMsg.getType(),fileName,size,1100,off_file, new EBCallBack() {

            @Override
            public void success(Response res) {
                if(res.getCode()==EB_STATE_CODE.EB_STATE_OK.getValue()){
                    // The server-assigned msg-id keys every later ds_send, ds_check, retry counter
                    // and PicSendQueue removal for this message.
                    Long msg_id=(Long) CallBackUtils.getPvValue(res, "msg-id");
                    pRichMsg.setMsgid(msg_id);
                    // Types 0, 11 and 111 are queued in PicSendQueue along with this manager; any
                    // other type has its payload sent right away.
                    if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                        PicSendQueue.getInstance().addQueue(from_uid,chatid, msg_id, pRichMsg, EBChatManager.this);
                    }else{
                        eb_ds_send(from_uid,chatid,msg_id,pRichMsg);
                    }
                }else{
                    // A non-OK code is routed into failure, so a rejected announce marks the
                    // message exactly like a transport failure.
                    this.failure(EB_STATE_CODE.getMessage(res.getCode()));
                }
            }

            @Override
            public void failure(String err) {
                // Status 3 plus the error text marks the message failed; queued types are also
                // removed from PicSendQueue by their msg-id.
                pRichMsg.setStatusWithChanged(3);
                pRichMsg.setErrMsg(err);
                if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                    PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
                }
            }

        });
    }
    
    /**
     * Splits data into consecutive 1100-byte blocks, with the last block holding the remainder.
     * For example, 2500 bytes give 1100, 1100 and 300, while exactly 2200 bytes give two full
     * blocks and no empty tail. Null or empty input gives an empty list. Block i always starts at
     * byte i*1100, which the resend path relies on.
     */
    @SuppressLint("NewApi")
    private List<byte[]> pack_bytes(byte[] data){
        List<byte[]> dataList=new ArrayList<byte[]>();
        if(data==null){
            return dataList;
        }
        int curIndexFrom=0;
        int curIndexTo=1100;
        while(curIndexTo<data.length){
            byte[] buf=Arrays.copyOfRange(data,curIndexFrom,curIndexTo);
            dataList.add(buf);
            curIndexFrom=curIndexTo;
            curIndexTo=curIndexTo+1100;
        }
        // Adds the tail block that the loop stops short of; the curIndexFrom<length test keeps an
        // exact multiple of 1100 from adding an empty block.
        if(curIndexTo>=data.length&&curIndexFrom<data.length){
            byte[] buf=Arrays.copyOfRange(data,curIndexFrom,data.length);
            dataList.add(buf);
        }
        return dataList;
    }

    @Override
    public void eb_cm_enter(int type, Long from_uid, Long dep_code, Long off_uid, Long call_id, Long chat_id, String chat_key, EBCallBack callback) {
        // The callback is registered against the request before it is sent. dep-code, off_uid and
        // call-id are included only when they are non-null.
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_ENTER);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("type", type));
        data.addPv(new PvParam("from_uid", from_uid));
        if (dep_code != null) {
            data.addPv(new PvParam("dep-code", dep_code));
        }
        if (off_uid != null) {
            data.addPv(new PvParam("off_uid", off_uid));
        }
        if (call_id != null) {
            data.addPv(new PvParam("call-id", call_id));
        }
        data.addPv(new PvParam("chat-id", chat_id));
        data.addPv(new PvParam("chat-key", chat_key));
        clientService.send(data);
    }

    @Override
    public void eb_cm_exit(Long from_uid, Long chat_id, String chat_key, int exit_ses, EBCallBack callback) {
        // Builds the exit request with its callback registered before sending; all four parameters
        // are always included.
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_EXIT);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("from_uid", from_uid));
        data.addPv(new PvParam("chat-id", chat_id));
        data.addPv(new PvParam("chat-key", chat_key));
        data.addPv(new PvParam("exit-ses", exit_ses));
        clientService.send(data);
    }

    @Override
    public void eb_cm_msg(Long from_uid, String r_id, Long to_uid, int privateFlag, Long chat_id, Integer msg_type, Integer sub_type, String content,
        Long size, Integer pack_len, Integer off_file, EBCallBack callback) {
        // r-id, to_uid, content, size and pack-len are omitted when null, while off-file is always
        // present and defaults to 0.
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_MSG);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("from_uid", from_uid));
        if (r_id != null) {
            data.addPv(new PvParam("r-id", r_id));
        }
        if (to_uid != null) {
            data.addPv(new PvParam("to_uid", to_uid));
        }
        data.addPv(new PvParam("private", privateFlag));
        data.addPv(new PvParam("chat-id", chat_id));
        data.addPv(new PvParam("msg-type", msg_type));
        data.addPv(new PvParam("sub-type", sub_type));
        if (content != null) {
            data.addPv(new PvParam("content", content));
        }
        if (size != null) {
            data.addPv(new PvParam("size", size));
        }
        if (pack_len != null) {
            data.addPv(new PvParam("pack-len", pack_len));
        }
        if (off_file != null) {
            data.addPv(new PvParam("off-file", off_file));
        }else{
            data.addPv(new PvParam("off-file", 0));
        }
        clientService.send(data);
    }

    @Override
    public void eb_cm_mack(Long from_uid, Long chat_id, Long r_id, Long msg_id, Integer ack_Type, EBCallBack callback) {
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_CM_MACK);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("from_uid", from_uid));
        data.addPv(new PvParam("chat-id", chat_id));
        if (r_id != null)
            data.addPv(new PvParam("r-id", r_id));
        if (msg_id != null)
            data.addPv(new PvParam("msg-id", msg_id));
        data.addPv(new PvParam("ack-type", ack_Type));
        if(ApiConstants.CM_MARK_ACK_TYPE_RECEIVEFILE==ack_Type){
            DownLoadQueue.getInstance().addQueue(data,clientService);
        }else{
            if(msg_id!=null){
                DownLoadQueue.getInstance().removeQueue(msg_id);
            }
            clientService.send(data);
        }
    }

    /**
     * Sends a batch of rebuilt blocks and then checks again. The map is a HashMap, so blocks go
     * out in no fixed order. A 100 ms pause comes before the 10th, 20th and each later tenth
     * non-null block. For type 111, each block is sent only while the status is still 10, so a
     * status change mid-batch stops the remaining blocks and also skips the check.
     */
    private void eb_ds_sendAndCheck(final Long from_uid,final Long chat_id,final Long msg_id,Map<String, SendData> datas,final List<byte[]> attachList,final byte[] attach,final ChatRoomRichMsg pRichMsg){
        int i=1;
        for(String is:datas.keySet()){
            SendData data=datas.get(is);
            if(data!=null){
                if(i%10==0){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } 
                }
                i++;
                if(pRichMsg.getType()==111){
                    if(pRichMsg.getStatus()==10){
                        clientService.send(data);
                    }
                }else{
                    clientService.send(data);
                }
            }
        }
        // The check is issued only for non-file types, or for a file still at status 10 after the
        // batch.
        if((pRichMsg.getType()==111&&pRichMsg.getStatus()==10)||pRichMsg.getType()!=111){
            eb_ds_check(from_uid, chat_id, msg_id, new EBCallBack() {
                
                @Override
                public void success(Response res) {
                    // At status 12 or 13 the check answer is dropped and the chain ends.
                    if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                        return;
                    }
                    eb_ds_check_success(res, attach, attachList, pRichMsg, from_uid, chat_id, msg_id);
                }
                
                @Override
                public void failure(String err) {
                    if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                        return;
                    }
                    // Failed checks are counted per msg-id in the temp cache. Once the count
                    // exceeds 10, the message fails with a timeout error; otherwise the same
                    // callback object re-issues the check, so all retries share one counter.
                    EbCache.getInstance().getTempCache().addDs_check_times(msg_id);
                    if(EbCache.getInstance().getTempCache().getDs_check_times(msg_id)>10){
                        pRichMsg.setStatusWithChanged(3);
                        pRichMsg.setErrMsg("发送超时");
                        if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                            PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
                        }
                    }else{
                        eb_ds_check(from_uid, chat_id, msg_id, this);
                    }
                }
            });
        }
    }
    @Override
    public void eb_ds_send(final Long from_uid,final Long chat_id,final Long msg_id,final ChatRoomRichMsg pRichMsg) {
        byte[] attach=pRichMsg.getFormatSend();
        if(pRichMsg.getType()!=111){
            if(pRichMsg.getType()==0&&attach==null){
                pRichMsg.setStatusWithChanged(3);
                pRichMsg.setErrMsg("无法获取图片");
                return;
            }
            final List<byte[]> attachList=pack_bytes(attach);
            int index=0;
            for(int i=0;i<attachList.size();i++){
                // Sleeps 100 ms before blocks 10, 20 and so on; block 0 never waits.
                if(i>0&&i%10==0){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } 
                }
                // Stops at block 100, so blocks from index 100 onward are not sent in this pass.
                if(i>0&&i%100==0){
                    break;
                }
                byte[] at=attachList.get(i);
                SendData data=null;
                if(i==0){
                    data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                }else{
                    data = clientService.getDefaultSendDataNackUnresponse(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                }
                data.addPv(new PvParam("from_uid", from_uid));
                data.addPv(new PvParam("chat-id", chat_id));
                data.addPv(new PvParam("msg-id", msg_id));
                // Each block carries the total length, its own length and its byte offset. index
                // sums the earlier block lengths, and every block but the last is full, so block i
                // starts at i*1100; for example, block 2 starts at 2200.
                data.setFile(new AtFile("", Long.valueOf(attach.length + ""), Long.valueOf(at.length + ""), index,at));
                index+=at.length;
                clientService.send(data);
            }
            // Same handling as in eb_ds_sendAndCheck: answers are ignored at status 12 or 13, and
            // failures are counted per msg-id and retried until the count exceeds 10.
            this.eb_ds_check(from_uid, chat_id, msg_id, new EBCallBack() {

                @Override
                public void success(Response res) {
                    if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                        return;
                    }
                    eb_ds_check_success(res, attach, attachList, pRichMsg, from_uid, chat_id, msg_id);
                }

                @Override
                public void failure(String err) {
                    if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                        return;
                    }
                    EbCache.getInstance().getTempCache().addDs_check_times(msg_id);
                    if(EbCache.getInstance().getTempCache().getDs_check_times(msg_id)>10){
                        pRichMsg.setStatusWithChanged(3);
                        pRichMsg.setErrMsg("发送超时");
                        if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                            PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
                        }
                    }else{
                        eb_ds_check(from_uid, chat_id, msg_id, this);
                    }
                }
            });
        }else{
            // Reads blocks straight from the file by offset rather than loading it whole. The
            // buffer is always 1100 bytes, and len tells AtFile how many of those bytes are valid.
            String fileName=StringUtils.substringAfterLast(pRichMsg.getFilePath(), "/");
            RandomAccessFile in = null;
            try {
                in = new RandomAccessFile(new File(pRichMsg.getFilePath()), "r");
                final long  size=FileUtils.getFileSize(new File(pRichMsg.getFilePath()));
                for (int i = 0; i < 100; i++) {
                    byte[] buf=new byte[1100];
                    if(i>0&&i%10==0){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } 
                    }
                    // Block i covers [i*1100, min(i*1100+1100, size)). For a 2500-byte file, block
                    // 2 is 2200..2500 with len 300, and the loop then ends because end equals
                    // size. A 0-byte file yields one 0-length block.
                    Long start=Long.valueOf((i*1100)+"");
                    Long end=start+1100L;
                    if(end-size>=0){
                        end=size;
                    }
                    in.seek(start);
                    int len=Integer.valueOf((end-start)+"");
                    in.read(buf,0,len);
                    SendData data=null;
                    if(i==0){
                        data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                    }else{
                        data = clientService.getDefaultSendDataNackUnresponse(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                    }
                    data.addPv(new PvParam("from_uid", from_uid));
                    data.addPv(new PvParam("chat-id", chat_id));
                    data.addPv(new PvParam("msg-id", msg_id));
                    data.setFile(new AtFile(fileName, size, Long.valueOf(len+""), start,buf));
                    // In this branch the type is always 111, so a block is sent only while the
                    // status is 10. Once the status changes, later blocks are still read but not
                    // sent.
                    if(pRichMsg.getType()==111){
                        if(pRichMsg.getStatus()==10){
                            clientService.send(data);
                        }
                    }else{
                        clientService.send(data);
                    }
                    if(end-size==0){
                        break;
                    }
                }
            } catch (Exception e) {
                // A read or size error is only logged; the check below still runs if the status is
                // 10.
                LogUtils.e("发送的文件无法读取"+e.getMessage());
            }finally{
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The check starts only if the file is still at status 10 after the loop.
            if(pRichMsg.getType()==111&&pRichMsg.getStatus()==10){
                this.eb_ds_check(from_uid, chat_id, msg_id, new EBCallBack() {

                    @Override
                    public void success(Response res) {
                        if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                            return;
                        }
                        // No block list is passed, so when attach is null a resend rereads the
                        // requested blocks from the file.
                        eb_ds_check_success(res, attach, null, pRichMsg, from_uid, chat_id, msg_id);
                    }

                    @Override
                    public void failure(String err) {
                        if(pRichMsg.getStatus()==13||pRichMsg.getStatus()==12){
                            return;
                        }
                        EbCache.getInstance().getTempCache().addDs_check_times(msg_id);
                        if(EbCache.getInstance().getTempCache().getDs_check_times(msg_id)>10){
                            pRichMsg.setStatusWithChanged(3);
                            pRichMsg.setErrMsg("发送超时");
                            if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                                PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
                            }
                        }else{
                            eb_ds_check(from_uid, chat_id, msg_id, this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles a ds_check answer. EB_STATE_NEED_RESEND carries an 'is' value listing block indices
     * separated by commas. Each listed block is rebuilt at offset index*1100 with
     * getDefaultSendData and passed to eb_ds_sendAndCheck, which checks again. For example,
     * is="3,7" rebuilds blocks 3 and 7 at offsets 3300 and 7700. Any other code completes the
     * message.
     */
    public void eb_ds_check_success(Response res,final byte[] attach,List<byte[]> attachList,final ChatRoomRichMsg pRichMsg,Long from_uid,Long chat_id,Long msg_id){
        if (res.getCode() == EB_STATE_CODE.EB_STATE_NEED_RESEND.getValue()) {
            String is=(String) CallBackUtils.getPvValue(res, "is");
            String[] indexs=is.split(",");
            // The map is keyed by the index string, so an index listed twice is sent only once.
            Map<String,SendData> newdatas=new HashMap<String,SendData>();
            // A non-null attach means blocks come from attachList in memory; otherwise they are
            // reread from the file.
            if(attach!=null){
                for(String indexStr:indexs){
                    byte[] at=attachList.get(Integer.valueOf(indexStr));
                    SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                    data.addPv(new PvParam("from_uid", from_uid));
                    data.addPv(new PvParam("chat-id", chat_id));
                    data.addPv(new PvParam("msg-id", msg_id));
                    data.setFile(new AtFile("", Long.valueOf(attach.length + ""), Long.valueOf(at.length + ""), Integer.valueOf(indexStr)*1100,at));
                    newdatas.put(indexStr, data);
                }
                eb_ds_sendAndCheck(from_uid, chat_id, msg_id, newdatas, attachList, attach, pRichMsg);
            }else{
                String fileName=StringUtils.substringAfterLast(pRichMsg.getFilePath(), "/");
                RandomAccessFile in = null;
                try {
                    in = new RandomAccessFile(new File(pRichMsg.getFilePath()), "r");
                    final long  size=FileUtils.getFileSize(new File(pRichMsg.getFilePath()));
                    for (String indexStr:indexs) {
                        byte[] buf=new byte[1100];
                        // Block bounds follow the same rule as the first file pass, so a rebuilt
                        // block covers exactly the bytes it did originally.
                        Long start=Long.valueOf((Integer.valueOf(indexStr)*1100)+"");
                        Long end=start+1100L;
                        if(end-size>=0){
                            end=size;
                        }
                        in.seek(start);
                        int len=Integer.valueOf((end-start)+"");
                        in.read(buf,0,len);
                        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_SEND);
                        data.addPv(new PvParam("from_uid", from_uid));
                        data.addPv(new PvParam("chat-id", chat_id));
                        data.addPv(new PvParam("msg-id", msg_id));
                        data.setFile(new AtFile(fileName, size, Long.valueOf(len+""), start,buf));
                        newdatas.put(indexStr, data);
                    }
                } catch (Exception e) {
                    LogUtils.e("发送的文件无法读取"+e.getMessage());
                    pRichMsg.setStatusWithChanged(3);
                    pRichMsg.setErrMsg("发送的文件无法读取");
                    PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
                    return;
                }finally{
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A read error fails the message above, so only a fully read resend is sent and
                // checked.
                eb_ds_sendAndCheck(from_uid, chat_id, msg_id, newdatas, null, attach, pRichMsg);
            }
        }else{
            // Completion sets status 2 first. A type 111 file then moves to status 11, which is
            // stored in the local database under msg_id, and the message is posted to the cache
            // handler with what=24. Types 0, 11 and 111 are then removed from PicSendQueue.
            pRichMsg.setStatusWithChanged(2);
            if(pRichMsg.getType()==0||pRichMsg.getType()==11||pRichMsg.getType()==111){
                if(pRichMsg.getType()==111){
                    pRichMsg.setStatus(11);
                    DbDao.getInstance().updateChatMsgStatus(msg_id, 11);
                    Message m=EbCache.getInstance().getHandler().obtainMessage();
                    m.what=24;
                    m.obj=pRichMsg;
                    EbCache.getInstance().getHandler().sendMessage(m);
                }
                PicSendQueue.getInstance().removeQueue(pRichMsg.getMsgid());
            }
        }
    }

    @Override
    public void eb_ds_check(Long from_uid, Long chat_id, Long msg_id, EBCallBack callback) {
        // Asks the server which blocks of msg_id arrived. The answer reaches callback, which in
        // this class passes it to eb_ds_check_success.
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_CHECK);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("from_uid", from_uid));
        data.addPv(new PvParam("chat-id", chat_id));
        data.addPv(new PvParam("msg-id", msg_id));
        clientService.send(data);
    }

    /**
     * 收到消息回执
     * 
     * @param from_uid
     * @param chat_id
     * @param msg_id
     * @param ack_Type
     * @param is
     * @param callback
     */
    @Override
    public void eb_ds_ack(Long from_uid, Long chat_id, Long msg_id, Integer ack_Type, String is, EBCallBack callback) {
        // The callback is registered before sending, and 'is' is added only when it is non-null.
        SendData data = clientService.getDefaultSendData(EB_CALL_SIGN.EB_SIGN_DS_ACK);
        clientService.addCallBack(data, callback);
        data.addPv(new PvParam("from_uid", from_uid));
        data.addPv(new PvParam("chat-id", chat_id));
        data.addPv(new PvParam("msg-id", msg_id));
        data.addPv(new PvParam("ack-type", ack_Type));
        if (is != null)
            data.addPv(new PvParam("is", is));
        clientService.send(data);
    }

}
