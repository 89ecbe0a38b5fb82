/*
 * Adds per-uid TCP byte counts from /proc/uid_stat to the running-process list from ActivityUtil
 * and sorts that list by total traffic, largest first. The list is fetched once in the
 * constructor. Each getalldata call rereads the counters for that same list and reorders it in
 * place.
 */
package cn.brirovia.netcounter.util;

import android.content.Context;

import cn.brirovia.netcounter.db.ProcessBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ProcTrafficutil {

	private static final String BASICPATH = "/proc/uid_stat/";
	private static final String TAILRCVPATH = "/tcp_rcv";
	private static final String TAILSNDPATH = "/tcp_snd";
	private List<ProcessBean> processliat = new ArrayList<ProcessBean>();

	public ProcTrafficutil(Context context) {
		ActivityUtil activityutil = new ActivityUtil(context);
		// Keeps the very list object that ActivityUtil returned.
		processliat = activityutil.getbasicdata();
	}

	private long getsent(String inter) {
		return read(inter, TAILSNDPATH);
	}

	private long getrecive(String inter) {
		return read(inter, TAILRCVPATH);
	}

	private RandomAccessFile getfile(String filename)
			throws FileNotFoundException {
		File f = new File(filename);
		return new RandomAccessFile(f, "r");
	}

	// 读取 /proc/uid_stat/<uid> 下的字节计数，失败时返回0
	private long read(String inter, String type) {
		RandomAccessFile file = null;
		StringBuilder path = new StringBuilder();
		// For uid 10045 and the send tail, this builds /proc/uid_stat/10045/tcp_snd.
		path.append(BASICPATH).append(inter).append(type);
		try {
			file = getfile(path.toString());
			// Only the first line is parsed. A missing file, an empty file (readLine gives null)
			// or non-numeric text all end in the catch and return 0.
			return Long.valueOf(file.readLine());
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public List<ProcessBean> getalldata() {

		for (int i = 0; i < this.processliat.size(); i++) {
			ProcessBean p = this.processliat.get(i);
			// Counts are read per uid, so processes that share a uid each get the same figures.
			p.setUploadflow(getsent(p.getUid() + ""));
			p.setDownloadflow(getrecive(p.getUid() + ""));
			p.setTotalflow(p.getDownloadflow() + p.getUploadflow());
			this.processliat.set(i, p);
		}

		ProcessBean a = new ProcessBean(), b = new ProcessBean();
		// Bubble sort in descending order of total. Pass i stops before the last i entries, which
		// are already in place, and a pass with no swap ends the sort early. Totals 5, 9, 2 become
		// 9, 5, 2 after one pass, and the second pass swaps nothing. The strict < leaves equal
		// totals in their original order.
		for (int i = 0; i < processliat.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < processliat.size() - i - 1; j++) {

				if (processliat.get(j).getTotalflow() < processliat
						.get(j + 1).getTotalflow()) {
					a = processliat.get(j);
					b = processliat.get(j + 1);
					processliat.set(j, b);
					processliat.set(j + 1, a);

					a = null;
					b = null;
					flag = true;
				}

			}
			if (flag == false) {
				break;
			}
		}
		return processliat;
	}
}
