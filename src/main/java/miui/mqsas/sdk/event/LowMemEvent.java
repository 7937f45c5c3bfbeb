/*
 * Gathers a memory snapshot into fifteen named MemOom buckets and carries it across a Parcel. Each
 * bucket holds PSS and swap PSS totals plus a list of per-process ProcessMemItem entries.
 * sortAndSub puts each bucket's items in order, largest PSS first, and cuts the list to five
 * entries. writeToParcel and the Parcel constructor must visit the buckets in the same fixed
 * order, and each nested type must read its fields in the order it writes them, because a Parcel
 * carries no field names.
 */
package miui.mqsas.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LowMemEvent implements Parcelable {

    /**
     * One bucket per process group. The public constructor gives each field a fresh empty MemOom,
     * but a field can be null after unparcelling if null was written for it.
     */
    public MemOom nativeMemOom;
    public MemOom systemMemOom;
    public MemOom persistentMemOom;
    public MemOom persistentServiceMemOom;
    public MemOom foregroundMemOom;
    public MemOom visibleMemOom;
    public MemOom perceptibleMemOom;
    public MemOom perceptibleLowMemOom;
    public MemOom heavyWeightMemOom;
    public MemOom backupMemOom;
    public MemOom aServicesMemOom;
    public MemOom homeMemOom;
    public MemOom previousMemOom;
    public MemOom bServicesMemOom;
    public MemOom cachedMemOom;

    /**
     * Names each bucket after its field, so toString output and a parcelled copy identify the
     * bucket by that string. Totals start at zero and item lists start empty.
     */
    public LowMemEvent(){
        nativeMemOom = new MemOom("nativeMemOom");
        systemMemOom = new MemOom("systemMemOom");
        persistentMemOom = new MemOom("persistentMemOom");
        persistentServiceMemOom = new MemOom("persistentServiceMemOom");
        foregroundMemOom = new MemOom("foregroundMemOom");
        visibleMemOom = new MemOom("visibleMemOom");
        perceptibleMemOom = new MemOom("perceptibleMemOom");
        perceptibleLowMemOom = new MemOom("perceptibleLowMemOom");
        heavyWeightMemOom = new MemOom("heavyWeightMemOom");
        backupMemOom = new MemOom("backupMemOom");
        aServicesMemOom = new MemOom("aServicesMemOom");
        homeMemOom = new MemOom("homeMemOom");
        previousMemOom = new MemOom("previousMemOom");
        bServicesMemOom = new MemOom("bServicesMemOom");
        cachedMemOom = new MemOom("cachedMemOom");
    }

    /**
     * Memory figures for one process: its PSS, its swap PSS and its name. MemOom.sort orders these
     * by pss alone.
     */
    public static class ProcessMemItem implements Parcelable{
        public long pss;
        public long swapPss ;
        public String name ;

        /**
         * Leaves pss and swapPss at zero and uses an empty name rather than null.
         */
        public ProcessMemItem(){
            name = "";
        }

        public ProcessMemItem(long pss,long swapPss,String name){
            this.pss = pss;
            this.swapPss = swapPss;
            this.name = name;
        }


        public static final Creator<ProcessMemItem> CREATOR = new Creator<ProcessMemItem>() {
            @Override
            public ProcessMemItem createFromParcel(Parcel in) {
                return new ProcessMemItem(in);
            }

            @Override
            public ProcessMemItem[] newArray(int size) {
                return new ProcessMemItem[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes long, long, then string, matching the reads in the Parcel constructor below.
            // Reordering one side would read pss bytes as swapPss.
            dest.writeLong(pss);
            dest.writeLong(swapPss);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        ProcessMemItem(Parcel in) {
            pss = in.readLong();
            swapPss = in.readLong();
            name = in.readString();
        }

        @Override
        public String toString() {
            return "ProcessMemItem{" +
                    "pss=" + pss +
                    ", swapPss=" + swapPss +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * One bucket: a label, two totals and the processes counted in it. The totals are plain fields
     * set by callers; neither sort nor subItems recomputes them, so after trimming they can exceed
     * the sum of the remaining items.
     */
    public static class MemOom implements Parcelable{
        public String name;
        public long totalPss;
        public long totalSwapPss;
        public List<ProcessMemItem> items;

        public MemOom(String name){
            this.name = name;
            items = new ArrayList<>();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads fields in the order writeToParcel writes them. items is allocated first because
         * readTypedList fills an existing list.
         */
        MemOom(Parcel in) {
            name = in.readString();
            totalPss = in.readLong();
            totalSwapPss = in.readLong();
            items = new ArrayList<>();
            in.readTypedList(items, ProcessMemItem.CREATOR);
        }

        public static final Creator<MemOom> CREATOR = new Creator<MemOom>() {
            @Override
            public MemOom createFromParcel(Parcel in) {
                return new MemOom(in);
            }

            @Override
            public MemOom[] newArray(int size) {
                return new MemOom[size];
            }
        };
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeLong(totalPss);
            dest.writeLong(totalSwapPss);
            // writeTypedList writes a count followed by each item, so a list shortened by subItems
            // is sent with only its remaining entries.
            dest.writeTypedList(items);
        }

        /**
         * Sorts items in place by descending pss, so pss values 10, 30, 20 become 30, 20, 10.
         * Equal pss compares as 0, and Collections.sort is stable, so ties keep their insertion
         * order. items must be non-null.
         */
        public void sort(){
            Collections.sort(this.items, new Comparator<ProcessMemItem>() {
                @Override
                public int compare(ProcessMemItem lhs, ProcessMemItem rhs) {
                    // Compares instead of subtracting, so large pss values cannot overflow an int
                    // result.
                    return lhs.pss < rhs.pss ? 1 : (lhs.pss > rhs.pss ? -1 : 0);
                }
            });
        }

        /**
         * Keeps only the first five items, so after sort it leaves the five largest by pss. A null
         * list, or one with five or fewer items, is left unchanged; with seven items, indices 0 to
         * 4 remain.
         */
        public void subItems(){
            if(items != null && items.size() > 5){
                // subList returns a view backed by the original list, not a copy.
                this.items = this.items.subList(0,5);
            }
        }

        @Override
        public String toString() {
            return "MemOom{" +
                    "name='" + name + '\'' +
                    ", totalPss=" + totalPss +
                    ", totalSwapPss=" + totalSwapPss +
                    ", items=" + items +
                    '}';
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the contents and also accepts a null
        // bucket. The Parcel constructor reads the buckets back in this exact order.
        dest.writeParcelable(nativeMemOom,flags);
        dest.writeParcelable(systemMemOom,flags);
        dest.writeParcelable(persistentMemOom,flags);
        dest.writeParcelable(persistentServiceMemOom,flags);
        dest.writeParcelable(foregroundMemOom,flags);
        dest.writeParcelable(visibleMemOom,flags);
        dest.writeParcelable(perceptibleMemOom,flags);
        dest.writeParcelable(perceptibleLowMemOom,flags);
        dest.writeParcelable(heavyWeightMemOom,flags);
        dest.writeParcelable(backupMemOom,flags);
        dest.writeParcelable(aServicesMemOom,flags);
        dest.writeParcelable(homeMemOom,flags);
        dest.writeParcelable(previousMemOom,flags);
        dest.writeParcelable(bServicesMemOom,flags);
        dest.writeParcelable(cachedMemOom,flags);
    }

    public static final Parcelable.Creator<LowMemEvent> CREATOR = new Parcelable.Creator<LowMemEvent>() {
        @Override
        public LowMemEvent createFromParcel(Parcel in) {
            return new LowMemEvent(in);
        }

        @Override
        public LowMemEvent[] newArray(int size) {
            return new LowMemEvent[size];
        }

    };

    /**
     * Passes MemOom's class loader so readParcelable can resolve the class name written for each
     * bucket. The public constructor does not run, so a bucket written as null stays null.
     */
    protected LowMemEvent(Parcel in) {
        nativeMemOom = in.readParcelable(MemOom.class.getClassLoader());
        systemMemOom = in.readParcelable(MemOom.class.getClassLoader());
        persistentMemOom = in.readParcelable(MemOom.class.getClassLoader());
        persistentServiceMemOom = in.readParcelable(MemOom.class.getClassLoader());
        foregroundMemOom = in.readParcelable(MemOom.class.getClassLoader());
        visibleMemOom = in.readParcelable(MemOom.class.getClassLoader());
        perceptibleMemOom = in.readParcelable(MemOom.class.getClassLoader());
        perceptibleLowMemOom = in.readParcelable(MemOom.class.getClassLoader());
        heavyWeightMemOom = in.readParcelable(MemOom.class.getClassLoader());
        backupMemOom = in.readParcelable(MemOom.class.getClassLoader());
        aServicesMemOom = in.readParcelable(MemOom.class.getClassLoader());
        homeMemOom = in.readParcelable(MemOom.class.getClassLoader());
        previousMemOom = in.readParcelable(MemOom.class.getClassLoader());
        bServicesMemOom = in.readParcelable(MemOom.class.getClassLoader());
        cachedMemOom = in.readParcelable(MemOom.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "LowMemEvent{" +
                "nativeMemOom=" + nativeMemOom +
                ", systemMemOom=" + systemMemOom +
                ", persistentMemOom=" + persistentMemOom +
                ", persistentServiceMemOom=" + persistentServiceMemOom +
                ", foregroundMemOom=" + foregroundMemOom +
                ", visibleMemOom=" + visibleMemOom +
                ", perceptibleMemOom=" + perceptibleMemOom +
                ", perceptibleLowMemOom=" + perceptibleLowMemOom +
                ", heavyWeightMemOom=" + heavyWeightMemOom +
                ", backupMemOom=" + backupMemOom +
                ", aServicesMemOom=" + aServicesMemOom +
                ", homeMemOom=" + homeMemOom +
                ", previousMemOom=" + previousMemOom +
                ", bServicesMemOom=" + bServicesMemOom +
                ", cachedMemOom=" + cachedMemOom +
                '}';
    }

    /**
     * Sorts every bucket before trimming because subItems keeps the first five entries; trimming
     * first would keep whichever five were added first. Every bucket must be non-null, or this
     * throws NullPointerException.
     */
    public void sortAndSub(){
        nativeMemOom.sort();
        systemMemOom.sort();
        persistentMemOom.sort();
        persistentServiceMemOom.sort();
        foregroundMemOom.sort();
        visibleMemOom.sort();
        perceptibleMemOom.sort();
        perceptibleLowMemOom.sort();
        heavyWeightMemOom.sort();
        backupMemOom.sort();
        aServicesMemOom.sort();
        homeMemOom.sort();
        previousMemOom.sort();
        bServicesMemOom.sort();
        cachedMemOom.sort();


        nativeMemOom.subItems();
        systemMemOom.subItems();
        persistentMemOom.subItems();
        persistentServiceMemOom.subItems();
        foregroundMemOom.subItems();
        visibleMemOom.subItems();
        perceptibleMemOom.subItems();
        perceptibleLowMemOom.subItems();
        heavyWeightMemOom.subItems();
        backupMemOom.subItems();
        aServicesMemOom.subItems();
        homeMemOom.subItems();
        previousMemOom.subItems();
        bServicesMemOom.subItems();
        cachedMemOom.subItems();
    }



}
