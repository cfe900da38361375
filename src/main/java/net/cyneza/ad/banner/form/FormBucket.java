/*
 * Process-wide store of forms. An index file lists one FormRecord (type and id) per form, while
 * each form's body lives in its own file. getInstance creates the bucket lazily and loads the
 * index, ignoring errors, so a missing index gives an empty bucket. Methods that change or count
 * the list hold lock and rewrite the index after a change. pickBest scans the list to choose the
 * form to show.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class FormBucket {

	/**
	 * Any failure in load is ignored, so the first caller always gets an instance, possibly with
	 * no forms.
	 */
	public static final synchronized FormBucket getInstance() {
		if (instance == null) {
			instance = new FormBucket();
			try {
				instance.load();
			} catch (Exception e) {
			}
		}
		return instance;
	}

	private FormBucket() {
	}

	/**
	 * Forms that are not ready are skipped. An id already present (compared without case)
	 * refreshes the stored entry instead of adding a duplicate. The result is true when at least
	 * one new form was saved and the index save did not throw.
	 */
	public boolean putForms(ArrayList<Form> forms) {
		if (forms == null)
			return false;
		boolean success = false;
		BannerLog.logError(TAG, "[MyFormBucket] putElements(), size="
				+ forms.size());
		synchronized (lock) {
			for (Form f : forms) {
				if (!f.isReady())
					continue;

				if (hasForm(f)) {
					updateForm(f);
					continue;
				}

				this.forms.add(f);
				try {
					f.saveToFile();
					if (!success) {
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.forms.remove(f);
				}
			}
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
		} // synchronized

		return success;
	}

	public void removeExpired() {
		synchronized (lock) {
			int count = 0;
			// Walking backwards keeps the indices that are not yet visited valid while items are
			// removed. The index is rewritten only if something was removed.
			for (int i = forms.size() - 1; i >= 0; --i) {
				Form f = forms.get(i);
				if (f.isExpired()) {
					f.deleteFiles();
					forms.remove(i);
					++count;
				}
			}
			if (count > 0) {
				try {
					save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} // end of sync
	}

	/**
	 * Same backward sweep as removeExpired, but drops forms whose isReady is false and deletes
	 * their cached files.
	 */
	public void removeInvalid() {
		synchronized (lock) {
			int count = 0;
			if (forms != null && forms.size() > 0) {
				for (int i = forms.size() - 1; i >= 0; --i) {
					Form f = forms.get(i);
					if (!f.isReady()) {
						f.deleteFiles();
						forms.remove(i);
						++count;
					}
				}
			}
			if (count > 0) {
				try {
					save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int countValid() {
		int count = 0;
		synchronized (lock) {
			for (Form f : forms) {
				if (!f.isExpired() && f.isReady()) {
					++count;
				}
			}
		}
		return count;
	}

	/** pick the best */
	public Form pickBest() {
		// Keeps the best ready form seen so far, replacing it when it has expired or when
		// isBetterThan says the candidate wins. Returns null if no form is ready.
		Form target = null;
		// get the maximum
		for (Form f : forms) {
			if (!f.isReady())
				continue;
			if (target == null || target.isExpired()) {
				target = f;
			} else if (!target.isBetterThan(f)) {
				target = f;
			}
		}
		BannerLog.logError(
				TAG,
				"[MyFormBucket]FmsDecideBannerFormByPriorityL exit ! return form:"
						+ ((target == null) ? "null" : target.getFormId()));

		return target;
	}

	public void load() {
		try {
			// The list is cleared first, so a failed read leaves it empty or partly filled. Each
			// record is rebuilt by fromRecord, which reads that form's own file.
			forms.clear();
			try {
				String fileName = fileName();
				Context ctx = SdkConfig.getInstance().getAppContext();
				FileInputStream fis = ctx.openFileInput(fileName);
				ObjectInputStream ois = new ObjectInputStream(fis);
				int count = ois.readInt();
				for (int i = 0; i < count; ++i) {
					FormRecord r = (FormRecord) ois.readObject();
					if (r != null) {
						Form f = fromRecord(r);
						if (f != null) {
							forms.add(f);
						}
					}
				}
				ois.close();
				fis.close();
			} catch (FileNotFoundException e) {
				throw e;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public void save() {
		try {
			String fileName = fileName();
			try {
				Context ctx = SdkConfig.getInstance().getAppContext();
				FileOutputStream fos = ctx.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// The count is written first so that load knows how many records to read. The file
				// is rewritten in full each time.
				oos.writeInt(forms.size());
				for (int i = 0; i < forms.size(); ++i) {
					FormRecord r = toRecord(forms.get(i));
					if (r instanceof Serializable) {
						oos.writeObject(r);
					} else {
						oos.writeObject(null);
					}
				}
				oos.flush();
				oos.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Ids match without regard to case, the same rule updateForm uses.
	 */
	private boolean hasForm(Form form) {
		for (Form f : forms) {
			if (f.getFormId().equalsIgnoreCase(form.getFormId())) {
				return true;
			}
		}
		return false;
	}

	private final String fileName() {
		return "MyFormBucket.dat";
	}

	/**
	 * Rebuilds a form from its type and id, then fills the remaining fields from the form's own
	 * file.
	 */
	private Form fromRecord(FormRecord record) {
		if (record == null)
			return null;
		Form f = Form.create(record.type);
		if (f == null)
			return null;
		f.setFormId(record.name);
		f.loadFromFile();
		return f;
	}

	private FormRecord toRecord(Form f) {
		FormRecord r = new FormRecord();
		r.type = f.getType();
		r.name = f.getFormId();
		return r;
	}

	/**
	 * Only loadedAt, expireAt and sequence are taken from the incoming form; the stored entry
	 * keeps its other fields and is written back to its file.
	 */
	private void updateForm(Form form) {
		for (Form f : forms) {
			if (f.getFormId().equalsIgnoreCase(form.getFormId())) {
				f.loadedAt = form.loadedAt;
				f.expireAt = form.expireAt;
				f.sequence = form.sequence;
				f.saveToFile();
				break;
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so a checked exception passes out of
		// methods that do not declare it; the return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	/**
	 * A literal compared with null is never null, so TAG is always "----->".
	 */
	private static final String TAG = "----->" == null ? "MyFormBucket" : "----->";

	private static FormBucket instance = null;

	// data
	private Object lock = new Object();
	/**
	 * Guarded by lock in every method except pickBest, hasForm and updateForm; putForms calls the
	 * last two while holding it.
	 */
	private ArrayList<Form> forms = new ArrayList<Form>();

}
