/*
 * Stand-in for the maker's repository server (reached through com.bralatro.jump.repository): a small
 * local replacement that keeps jumplets (with their revision files), issues, votes and applications
 * in the folder the service URL preference names ("service.url.pref": a path or a file: URL; when
 * empty, <workspace>/.metadata/.plugins/com.bralatro.jump.repository). Records are Java-serialized
 * files: jumplets/<repository id>.ser with jumplets/<repository id>/<revision>.zip, issues/<id>.ser,
 * applications.ser.
 */
package com.bralatro.jump.repository.core;

import com.bralatro.jump.common.core.exceptions.JumpBaseException;

import com.bralatro.application.dto.WireApplication;
import com.bralatro.common.service.preference.ServicePreferencePlugin;
import com.bralatro.jump.common.core.IJumpCommonCoreProgressMonitor;
import com.bralatro.jump.devices.ui.JumpDevicesUIPlugin;
import com.bralatro.jump.repository.core.exceptions.JumpRepositoryServiceException;
import com.bralatro.jump.repository.core.issues.IJumpRepositoryIssuesOperations;
import com.bralatro.jump.repository.core.jumplets.IJumpRepositoryJumpletsOperations;
import com.bralatro.jump.repository.core.jumplets.JumpRepositoryJumpletsUtils;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryAbstractSearchResult;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryIssueSearchResult;
import com.bralatro.jump.repository.core.search.model.JumpRepositoryJumpletSearchResult;
import com.bralatro.jump.repository.core.sharing.IJumpRepositorySharingOperations;
import com.bralatro.jump.user.ui.JumpUserUIPermissionsManager;
import com.bralatro.jumpdesktop.platform.internal.base.devices.Device;
import com.solviza.coreserv.repository.exception.SecurityException;
import com.solviza.coreserv.repository.model.ApplicationProfile;
import com.solviza.coreserv.repository.model.Issue;
import com.solviza.coreserv.repository.model.JumpDeviceRelationship;
import com.solviza.coreserv.repository.model.Jumplet;
import com.solviza.coreserv.repository.model.JumpletContainer;
import com.solviza.coreserv.repository.model.JumpletData;
import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.coreserv.repository.model.Revision;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.jcr.InvalidItemStateException;
import javax.jcr.ItemNotFoundException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;

public class LocalJumpRepository implements IJumpRepositoryJumpletsOperations, IJumpRepositoryIssuesOperations,
		IJumpRepositorySharingOperations {

	/** A jumplet version as stored: the record, its revisions, the votes by user and its lineage. */
	private static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		Jumplet jumplet;
		ArrayList<Revision> revisions = new ArrayList<Revision>();
		HashMap<String, Integer> votes = new HashMap<String, Integer>();
		/** Repository id of the first version of the jumplet; all its versions share it. */
		String rootId;
	}

	// ---------------------------------------------------------------- storage

	/** The repository folder named by the service URL preference. */
	public static File getRoot() throws JumpRepositoryServiceException {
		String url = ServicePreferencePlugin.getServicePreference().getUrl();
		File root;
		if (url == null || url.trim().length() == 0) {
			root = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
					".metadata/.plugins/com.bralatro.jump.repository");
		} else if (url.startsWith("file:")) {
			try {
				root = new File(new URI(url.trim()));
			} catch (Exception e) {
				root = new File(url.substring(5));
			}
		} else if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(url).isAbsolute()) {
			throw new JumpRepositoryServiceException("The repository service URL must name a local folder: " + url);
		} else {
			root = new File(url.trim());
		}
		if (!root.isDirectory() && !root.mkdirs())
			throw new JumpRepositoryServiceException("Cannot create the repository folder " + root);
		return root;
	}

	private static File dir(String name) throws JumpRepositoryServiceException {
		File d = new File(getRoot(), name);
		d.mkdirs();
		return d;
	}

	private static Object read(File file) throws JumpRepositoryServiceException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			throw new JumpRepositoryServiceException("Cannot read " + file, e);
		}
	}

	private static void write(File file, Object o) throws JumpRepositoryServiceException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(o);
		} catch (IOException e) {
			throw new JumpRepositoryServiceException("Cannot write " + file, e);
		}
	}

	/** The next free number in a folder of <number>.ser files. */
	private static String nextId(File folder) {
		int max = 0;
		String[] names = folder.list();
		for (String n : names == null ? new String[0] : names) {
			if (n.endsWith(".ser")) {
				try {
					max = Math.max(max, Integer.parseInt(n.substring(0, n.length() - 4)));
				} catch (NumberFormatException e) {
					// not one of ours
				}
			}
		}
		return String.valueOf(max + 1);
	}

	private static JumpRepositoryServiceException notFound(String what) {
		return new JumpRepositoryServiceException(what + " is not in the repository",
				new ItemNotFoundException(what));
	}

	private static JumpRepositoryServiceException conflict(String message) {
		return new JumpRepositoryServiceException(message, new InvalidItemStateException(message));
	}

	private static void checkSignedIn() {
		if (!JumpUserUIPermissionsManager.userIsAuthenticated())
			throw new SecurityException("The user is not signed in");
	}

	private static String user() {
		return ServicePreferencePlugin.getServicePreference().getUsername();
	}

	private static String organization() {
		return ServicePreferencePlugin.getServicePreference().getOrganization();
	}

	private static boolean visible(boolean privateListing, String company) {
		return !privateListing || organization().equals(company);
	}

	// ---------------------------------------------------------------- jumplets

	private static List<Entry> entries() throws JumpRepositoryServiceException {
		List<Entry> list = new ArrayList<Entry>();
		File[] files = dir("jumplets").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().endsWith(".ser"))
				list.add((Entry) read(f));
		}
		return list;
	}

	/** The entry whose repository id or local id is id. */
	private static Entry entry(String id) throws JumpRepositoryServiceException {
		if (id == null || id.length() == 0)
			throw notFound("A jumplet without id");
		File f = new File(dir("jumplets"), id + ".ser");
		if (f.isFile())
			return (Entry) read(f);
		for (Entry e : entries()) {
			if (id.equals(e.jumplet.getLocalId()))
				return e;
		}
		throw notFound("Jumplet " + id);
	}

	private static void save(Entry e) throws JumpRepositoryServiceException {
		write(new File(dir("jumplets"), e.jumplet.getRepositoryId() + ".ser"), e);
	}

	private static File dataFile(Entry e, int revision) throws JumpRepositoryServiceException {
		File d = new File(dir("jumplets"), e.jumplet.getRepositoryId());
		d.mkdirs();
		return new File(d, revision + ".zip");
	}

	/** All versions of the entry's jumplet but the entry itself, by version. */
	private static List<Entry> otherVersions(Entry entry) throws JumpRepositoryServiceException {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry e : entries()) {
			if (e.rootId.equals(entry.rootId) && !e.jumplet.getRepositoryId().equals(entry.jumplet.getRepositoryId()))
				list.add(e);
		}
		Collections.sort(list, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return versionNumber(a) - versionNumber(b);
			}
		});
		return list;
	}

	private static int versionNumber(Entry e) {
		try {
			return Integer.parseInt(e.jumplet.getVersion().trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	private static JumpletRevisions revisions(Entry e) {
		return new JumpletRevisions(e.jumplet, e.revisions.toArray(new Revision[0]));
	}

	private static JumpletRevisions[] history(Entry entry) throws JumpRepositoryServiceException {
		List<JumpletRevisions> list = new ArrayList<JumpletRevisions>();
		list.add(revisions(entry));
		for (Entry e : otherVersions(entry))
			list.add(revisions(e));
		return list.toArray(new JumpletRevisions[0]);
	}

	/** Stores one revision's files and its revision record. */
	private static void addRevision(Entry e, String comment, byte[] data) throws JumpRepositoryServiceException {
		try {
			FileUtils.writeByteArrayToFile(dataFile(e, e.jumplet.getRevision()), data);
		} catch (IOException ex) {
			throw new JumpRepositoryServiceException("Cannot store the jumplet files", ex);
		}
		e.revisions.add(new Revision(String.valueOf(e.jumplet.getRevision()), comment, user(), organization(),
				new Date()));
		save(e);
	}

	private synchronized JumpletRevisions[] checkInNew(Jumplet jumplet, String comment, byte[] data, Entry parent)
			throws JumpRepositoryServiceException {
		checkSignedIn();
		String localId = jumplet.getLocalId();
		if (localId == null || localId.length() == 0)
			throw conflict("A jumplet without id cannot be checked in");
		for (Entry e : entries()) {
			if (localId.equals(e.jumplet.getLocalId()))
				throw conflict("Jumplet " + localId + " is already in the repository");
			if (parent != null && e.rootId.equals(parent.rootId)
					&& String.valueOf(e.jumplet.getVersion()).equals(jumplet.getVersion()))
				throw conflict("Version " + jumplet.getVersion() + " of the jumplet already exists");
		}
		Entry e = new Entry();
		e.jumplet = jumplet;
		jumplet.setRepositoryId(nextId(dir("jumplets")));
		jumplet.setRanking(0);
		jumplet.setTotalVotes(0);
		jumplet.setUsage(0);
		e.rootId = parent != null ? parent.rootId : jumplet.getRepositoryId();
		addRevision(e, comment, data);
		return history(e);
	}

	public JumpletRevisions[] checkInNewJumpletAndGetRevisions(Jumplet jumplet, String comment, byte[] data)
			throws JumpRepositoryServiceException {
		return checkInNew(jumplet, comment, data, null);
	}

	public JumpletRevisions[] checkInNewJumpletVersionAndGetRevisions(Jumplet jumplet, String comment,
			byte[] data) throws JumpRepositoryServiceException {
		if (jumplet == null)
			throw notFound("The jumplet to branch from");
		return checkInNew(jumplet, comment, data, entry(jumplet.getParentId()));
	}

	public synchronized JumpletRevisions[] checkInNewJumpletRevisionAndGetRevisions(Jumplet jumplet,
			String comment, byte[] data, String originalHash) throws JumpRepositoryServiceException {
		checkSignedIn();
		String repoId = jumplet.getRepositoryId();
		Entry e = entry(repoId != null && repoId.length() > 0 ? repoId : jumplet.getLocalId());
		int latest = e.jumplet.getRevision();
		if (jumplet.getRevision() <= latest)
			throw conflict("Revision " + jumplet.getRevision() + " of " + jumplet.getTitle()
					+ " already exists; the latest revision is " + latest);
		String stored = e.jumplet.getHash();
		if (originalHash != null && originalHash.length() > 0 && stored != null && stored.length() > 0
				&& !stored.equals(originalHash))
			throw conflict("The jumplet " + jumplet.getTitle() + " was changed in the repository since it was fetched");
		jumplet.setRepositoryId(e.jumplet.getRepositoryId());
		jumplet.setParentId(e.jumplet.getParentId());
		jumplet.setRanking(e.jumplet.getRanking());
		jumplet.setTotalVotes(e.jumplet.getTotalVotes());
		jumplet.setUsage(e.jumplet.getUsage());
		e.jumplet = jumplet;
		addRevision(e, comment, data);
		return history(e);
	}

	public int getJumpletLatestRevision(String id) throws JumpRepositoryServiceException {
		checkSignedIn();
		return entry(id).jumplet.getRevision();
	}

	public int getJumpletLatestVersion(String id) throws JumpBaseException {
		try {
			checkSignedIn();
			Entry e = entry(id);
			int max = versionNumber(e);
			for (Entry o : otherVersions(e))
				max = Math.max(max, versionNumber(o));
			return max;
		} catch (JumpRepositoryServiceException e) {
			throw new JumpBaseException(e.getMessage(), e);
		}
	}

	public String getJumpletRepositoryId(String id) throws JumpRepositoryServiceException {
		checkSignedIn();
		return entry(id).jumplet.getRepositoryId();
	}

	public Jumplet[] getJumplets(String[] ids) throws JumpRepositoryServiceException {
		checkSignedIn();
		Jumplet[] result = new Jumplet[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = entry(ids[i]).jumplet;
		return result;
	}

	public Jumplet[] getJumpletVersionHistory(String id) throws JumpRepositoryServiceException {
		checkSignedIn();
		List<Jumplet> list = new ArrayList<Jumplet>();
		for (Entry e : otherVersions(entry(id)))
			list.add(e.jumplet);
		return list.toArray(new Jumplet[0]);
	}

	public Revision[] getJumpletRevisionHistory(String id) throws JumpRepositoryServiceException {
		checkSignedIn();
		return entry(id).revisions.toArray(new Revision[0]);
	}

	/** Reads a revision's files and counts the download as a use of the jumplet. */
	private synchronized byte[] fetch(Entry e, int revision) throws JumpRepositoryServiceException {
		File f = dataFile(e, revision);
		if (!f.isFile())
			throw notFound("Revision " + revision + " of jumplet " + e.jumplet.getLocalId());
		try {
			byte[] data = FileUtils.readFileToByteArray(f);
			e.jumplet.setUsage(e.jumplet.getUsage() + 1);
			save(e);
			return data;
		} catch (IOException ex) {
			throw new JumpRepositoryServiceException("Cannot read " + f, ex);
		}
	}

	public JumpletContainer downloadJumplet(String id, String revision) throws JumpRepositoryServiceException {
		checkSignedIn();
		Entry e = entry(id);
		int rev;
		try {
			rev = Integer.parseInt(revision.trim());
		} catch (Exception ex) {
			throw notFound("Revision " + revision + " of jumplet " + id);
		}
		byte[] data = fetch(e, rev);
		List<JumpletRevisions> versions = new ArrayList<JumpletRevisions>();
		for (Entry o : otherVersions(e))
			versions.add(revisions(o));
		return new JumpletContainer(revisions(e), versions, new JumpletData(data));
	}

	public File downloadJumpletLatestRevisionToCache(File cacheRoot, String id) throws JumpRepositoryServiceException {
		checkSignedIn();
		Entry e = entry(id);
		int rev = e.jumplet.getRevision();
		File target = new File(cacheRoot, e.jumplet.getLocalId() + File.separator + rev);
		try {
			JumpRepositoryJumpletsUtils.unzipTransformData(e.jumplet.getLocalId(), target.getAbsolutePath(), fetch(e, rev));
		} catch (IOException ex) {
			throw new JumpRepositoryServiceException("Cannot unpack the jumplet into " + target, ex);
		}
		return target;
	}

	public synchronized double rankJumplet(String id, int vote) throws JumpRepositoryServiceException {
		checkSignedIn();
		Entry e = entry(id);
		// One vote per user: a new vote replaces the user's earlier one.
		e.votes.put(user(), Integer.valueOf(vote));
		double sum = 0;
		for (Integer v : e.votes.values())
			sum += v.intValue();
		double ranking = sum / e.votes.size();
		e.jumplet.setRanking(ranking);
		e.jumplet.setTotalVotes(e.votes.size());
		save(e);
		return ranking;
	}

	public Jumplet[] searchJumpletByIssue(String issueRepositoryId) throws JumpRepositoryServiceException {
		checkSignedIn();
		List<Jumplet> list = new ArrayList<Jumplet>();
		for (Entry e : entries()) {
			Jumplet j = e.jumplet;
			String[] ids = j.getRelatedIssueIds();
			if (ids != null && Arrays.asList(ids).contains(issueRepositoryId) && visible(j.isPrivateListing(), j.getCompany()))
				list.add(j);
		}
		return list.toArray(new Jumplet[0]);
	}

	// ---------------------------------------------------------------- issues

	public synchronized String addIssueToRepository(Issue issue) throws JumpRepositoryServiceException {
		checkSignedIn();
		File folder = dir("issues");
		String id = nextId(folder);
		issue.setRepositoryId(id);
		write(new File(folder, id + ".ser"), issue);
		return id;
	}

	public synchronized void updateIssueToRepository(Issue issue) throws JumpRepositoryServiceException {
		checkSignedIn();
		File f = new File(dir("issues"), issue.getRepositoryId() + ".ser");
		if (!f.isFile())
			throw notFound("Issue " + issue.getRepositoryId());
		Issue stored = (Issue) read(f);
		if (!organization().equals(stored.getCompany()))
			throw new SecurityException("Only " + stored.getCompany() + " may change issue " + issue.getRepositoryId());
		write(f, issue);
	}

	public Issue[] getIssueByRepositoryId(String[] ids) throws JumpRepositoryServiceException {
		checkSignedIn();
		List<Issue> list = new ArrayList<Issue>();
		for (String id : ids) {
			File f = new File(dir("issues"), id + ".ser");
			if (id != null && f.isFile())
				list.add((Issue) read(f));
		}
		return list.toArray(new Issue[0]);
	}

	public Issue[] getCollectionIssues(String referenceDeviceId, String targetDeviceId, String organization,
			ApplicationProfile application) throws JumpRepositoryServiceException {
		checkSignedIn();
		Device reference = device(referenceDeviceId);
		Device target = device(targetDeviceId);
		List<Issue> list = new ArrayList<Issue>();
		File[] files = dir("issues").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!f.getName().endsWith(".ser"))
				continue;
			Issue issue = (Issue) read(f);
			if (!issue.isJumpPlugin() || (issue.isPrivateListing() && !String.valueOf(organization).equals(issue.getCompany())))
				continue;
			if (issue.isApplicationSpecific() && (application == null
					|| !String.valueOf(application.getApplicationName()).equals(issue.getApplicationName())
					|| !String.valueOf(application.getPublisher()).equals(String.valueOf(issue.getApplicationPublisher()))))
				continue;
			if (namesPair(issue, reference, target))
				list.add(issue);
		}
		return list.toArray(new Issue[0]);
	}

	private static Device device(String id) throws JumpRepositoryServiceException {
		try {
			Device d = JumpDevicesUIPlugin.getCacheManager().getDeviceByID(id, null);
			if (d == null)
				throw notFound("Device " + id);
			return d;
		} catch (JumpRepositoryServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new JumpRepositoryServiceException("Cannot look up device " + id, e);
		}
	}

	/** A pair naming the same device on both sides (the generic pair) names every device pair. */
	private static boolean namesPair(Issue issue, Device reference, Device target) {
		JumpDeviceRelationship[] pairs = issue.getJumpDevices();
		for (JumpDeviceRelationship r : pairs == null ? new JumpDeviceRelationship[0] : pairs) {
			boolean generic = String.valueOf(r.getReferenceManufacturer()).equals(r.getTargetManufacturer())
					&& String.valueOf(r.getReferenceModel()).equals(r.getTargetModel());
			if (generic || (is(reference, r.getReferenceManufacturer(), r.getReferenceModel())
					&& is(target, r.getTargetManufacturer(), r.getTargetModel())))
				return true;
		}
		return false;
	}

	private static boolean is(Device d, String manufacturer, String model) {
		return d.getDeviceManufacturer() != null
				&& String.valueOf(d.getDeviceManufacturer().getFriendlyName()).equalsIgnoreCase(manufacturer)
				&& String.valueOf(d.getModel()).equalsIgnoreCase(model);
	}

	// ---------------------------------------------------------------- search

	/** The jumplets, then the issues, the user may see whose title, synopsis or description holds the text (any case). */
	public List<JumpRepositoryAbstractSearchResult> search(String text) throws JumpRepositoryServiceException {
		checkSignedIn();
		String t = text.trim().toLowerCase();
		List<JumpRepositoryAbstractSearchResult> hits = new ArrayList<JumpRepositoryAbstractSearchResult>();
		for (Entry e : entries()) {
			Jumplet j = e.jumplet;
			if (visible(j.isPrivateListing(), j.getCompany()) && holds(t, j.getTitle(), j.getSynopsis(), j.getDescription()))
				hits.add(new JumpRepositoryJumpletSearchResult(j));
		}
		File[] files = dir("issues").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!f.getName().endsWith(".ser"))
				continue;
			Issue issue = (Issue) read(f);
			if (visible(issue.isPrivateListing(), issue.getCompany()) && holds(t, issue.getSynopsis(), issue.getDescription()))
				hits.add(new JumpRepositoryIssueSearchResult(issue));
		}
		return hits;
	}

	private static boolean holds(String text, String... fields) {
		for (String f : fields) {
			if (f != null && f.toLowerCase().contains(text))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- applications

	@SuppressWarnings("unchecked")
	private static ArrayList<WireApplication> applications() throws JumpRepositoryServiceException {
		File f = new File(getRoot(), "applications.ser");
		return f.isFile() ? (ArrayList<WireApplication>) read(f) : new ArrayList<WireApplication>();
	}

	public Set<WireApplication> getApplications(IJumpCommonCoreProgressMonitor monitor)
			throws JumpRepositoryServiceException {
		checkSignedIn();
		List<WireApplication> list = applications();
		Collections.sort(list, new Comparator<WireApplication>() {
			public int compare(WireApplication a, WireApplication b) {
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		return new LinkedHashSet<WireApplication>(list);
	}

	public synchronized void addApplication(WireApplication application) throws JumpRepositoryServiceException {
		checkSignedIn();
		ArrayList<WireApplication> list = applications();
		if (list.contains(application))
			throw conflict("The application " + application.getName() + " already exists");
		list.add(application);
		write(new File(getRoot(), "applications.ser"), list);
	}
}
