/*
 * Collects contact entries and reports when as many have arrived as the total set beforehand:
 * callers set the total, add entries, then poll loadFinish until it returns true.
 */
package net.galvelix.service.cache;

import java.util.Vector;

import net.galvelix.service.entity.ContactInfo;

public class LoadContactTempCache {

    private Vector<ContactInfo> contactInfos = new  Vector<ContactInfo>();

    /**
     * Expected total, where -1 means it has not been set yet.
     */
    private int contactsCount = -1;
    private int contactsCountTemp = 0;


    public boolean loadFinish(){

        // After setContactsCount(3) and three adds this matches, so both counters reset and true
        // is returned, while the collected list is kept.
        if(contactsCount == contactsCountTemp){
            contactsCount = -1;
            contactsCountTemp = 0;

            return true;
        }
        return false;
    }

    public void setContactsCount(int contactsCount){

        this.contactsCount = contactsCount;
    }


    public Vector<ContactInfo> getContactInfos() {
        return contactInfos;
    }

    public synchronized void addContactInfo(ContactInfo contactInfo){
        contactsCountTemp++;
        contactInfos.add(contactInfo);
    }


}
