/*
 * Decides whether a phone number belongs to a stored private contact by loading every contact
 * through DBUtil and testing substring containment in both directions.
 */
package com.android.jyc.privatemsg.util;

import android.content.Context;

import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;

import java.util.List;

public class ContactUtil {

    /**
     * 判断来信人是否为私密联系人
     * @param context
     * @param phone
     * @return
     */
    public static boolean isPrivateContact(Context context, String phone){
        // Null or empty input never matches, since an empty string would otherwise be contained in
        // every stored number.
        if(phone==null||phone.equals("")) {
            return false;
        }
        phone = phone.replaceAll(" ", "");
        DBUtil dbUtil=new DBUtil(context);
        List<ContactsBean> list_contacts= dbUtil.getPrivateContacts();
        boolean flags=false;
        MsgBean msg=new MsgBean();
        for (ContactsBean bean:list_contacts
                ) {
            //                防止有些人号码有+86的现象
            if(phone.indexOf(bean.getContactsPhone())>=0){
                flags=true;
                msg.setContactsBean(bean);
                break;
            }else if(bean.getContactsPhone().indexOf(phone)>=0){
                flags=true;
                msg.setContactsBean(bean);
                break;
            }
        }
        return flags;
    }
}
