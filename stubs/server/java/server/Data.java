// Part of the stand-in for the app's backend server (the real one can't be had): its in-memory state,
// loaded from stubs/server/seed.json, and the lookups the API needs.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class Data {
	public List<Employee> Employees = new ArrayList<>();
	public List<Customer> Customers = new ArrayList<>();
	/** The customers' addresses with their positions, for the map stand-in's geocoder. */
	public List<Place> Places = new ArrayList<>();
	public List<Order> Orders = new ArrayList<>();
	/** NoVisitReason, OldMachineBrand, HouseSize, InstallationSite: item names in display order. */
	public Map<String, List<String>> Dictionaries = new LinkedHashMap<>();
	public List<ProductType> ProductTypes = new ArrayList<>();
	public List<Product> Products = new ArrayList<>();
	public List<Part> Parts = new ArrayList<>();
	public List<Phenomenon> Phenomena = new ArrayList<>();
	public List<Cause> Causes = new ArrayList<>();
	public List<BarCode> BarCodes = new ArrayList<>();
	public List<Notice> Notices = new ArrayList<>();
	public List<Photo> Photos = new ArrayList<>();
	// What the app sends in: crash reports, push devices (by Key = user id), uploaded positions.
	public List<JsonObject> Crashes = new ArrayList<>();
	public Map<String, JsonObject> Devices = new LinkedHashMap<>();
	public List<Location> Locations = new ArrayList<>();
	/** Photo files by path under the file root: "UpLoadFiles/Iphoto/202612/a.jpg". */
	public transient Map<String, byte[]> Files = new HashMap<>();
	transient int nextId = 1;

	public static class Employee {
		public String UserId, Code, Mobile, Password, UserName, CompanyId, FullName, Logo, OrganizationId;
		public String JoinInDate, LicenceDate;
		public boolean Certified;
		public float Rate, Compare;
		/** The service area's position (OrganizationLatLng). */
		public double Latitude, Longitude;
	}

	public static class Customer {
		public String ConsumerGuid, Name, Mobile, Phone;
		public List<String> OtherPhones = new ArrayList<>();
	}

	public static class Place {
		public String CityName, Address;
		public double Latitude, Longitude;
	}

	public static class Order {
		public int ID, OrderType, Reminder, Snatch, DelType;
		/** OrderListTypeEnum value: 0 grab .. 5 after-care finished; -1 rejected (back to the dispatcher). */
		public int ListType;
		public String DocGuid, DocNo, EmployeeID, ConsumerGuid, Address, CityName, Path, Source;
		public String ProductBigType, Product, ProductGuid, ProductType, Remark1, Dispaching, BespeakOn, TalkDesc;
		public boolean CanReject;
		/** Finish form as last saved: {InstallDetail, InstallDetailApp} or {RepairDetail, RepairDetailApp}. */
		public JsonObject Finish;
		public List<UsedPart> UsedParts = new ArrayList<>();
		public float ServeCost, RealCost;
		public int Period;
		public String ClosedCause, Reason, CancelRemark, RejectRemark, RejectedBy, VisitedOn, FinishedOn;
	}

	public static class UsedPart {
		public int Id, QTY;
		public String PartGuid, PartName, PartNum;
		public float Price;
	}

	public static class ProductType {
		public String DocGuid, ProductTypeName;
		public int WarrantyYears;
	}

	public static class Product {
		public String DocGuid, Name, SPECS, ProductTypeGuid, Type;
	}

	public static class Part {
		public String DocGuid, PartNum, PartName, ProductTypeGuid;
		/** "I" install material, "M" repair part (for ProductTypeGuid). */
		public String Kind;
		public float UserPrice;
		public int availableQTY, userStock;
		public boolean isWaiguanWaikejian;
	}

	public static class Phenomenon {
		/** DocGuid is the product type's row (sent back as mainGuid), phenomenonGuid the phenomenon. */
		public String DocGuid, phenomenonGuid, phenomenon, ProductTypeGuid;
	}

	public static class Cause {
		public String DocGuid, CauseName, CauseType, phenomenonGuid;
	}

	public static class BarCode {
		public String BarCode, ProductGuid, BarDate, BuyDate;
		public int SellCount, InstallCount;
	}

	public static class Notice {
		public String DocGuid, Title, Content, CreateDate;
		public int ReadCount;
	}

	public static class Photo {
		public int ID;
		public String DocGuid, Title, CreatedOn, DocPath, Photo;
		public double Latitude, Longitude;
	}

	public static class Location {
		public String EmployeeID, Time;
		public int UserType;
		public double Latitude, Longitude;
	}

	static Data load(File seed) throws IOException {
		Data d;
		try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		d.Files = new HashMap<>();
		for (Order o : d.Orders) {
			d.nextId = Math.max(d.nextId, o.ID + 1);
			for (UsedPart u : o.UsedParts) d.nextId = Math.max(d.nextId, u.Id + 1);
		}
		for (Photo p : d.Photos) {
			d.nextId = Math.max(d.nextId, p.ID + 1);
			Order o = d.order(p.DocGuid);
			d.Files.put(d.filePath(o, p), placeholder(p.ID));
		}
		return d;
	}

	/** A small solid JPEG standing for a photo taken before the seed was made. */
	static byte[] placeholder(int seed) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((seed % 12) / 12f, 0.5f, 0.8f)));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Where Config.getPhotoUrl looks: photos from before 2016 lie on the old disk (UpLoadFiles1). */
	String filePath(Order o, Photo p) {
		String root = p.CreatedOn.compareTo("2016-01-01") < 0 ? "UpLoadFiles1" : "UpLoadFiles";
		return root + "/" + (o.OrderType == 0 ? "Iphoto" : "Mphoto") + "/" + p.DocPath + "/" + p.Photo;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public Employee employee(String id) {
		for (Employee e : Employees) if (e.UserId.equals(id)) return e;
		return null;
	}

	public Customer customer(String guid) {
		for (Customer c : Customers) if (c.ConsumerGuid.equals(guid)) return c;
		return null;
	}

	public Place place(String city, String address) {
		for (Place p : Places) if (p.CityName.equals(city) && p.Address.equals(address)) return p;
		return null;
	}

	public Order order(String guid) {
		for (Order o : Orders) if (o.DocGuid.equals(guid)) return o;
		return null;
	}

	public Order order(int id) {
		for (Order o : Orders) if (o.ID == id) return o;
		return null;
	}

	public Product product(String guid) {
		for (Product p : Products) if (p.DocGuid.equals(guid)) return p;
		return null;
	}

	public ProductType productType(String guid) {
		for (ProductType t : ProductTypes) if (t.DocGuid.equals(guid)) return t;
		return null;
	}

	public Part part(String guid) {
		for (Part p : Parts) if (p.DocGuid.equals(guid)) return p;
		return null;
	}

	public BarCode barCode(String code) {
		for (BarCode b : BarCodes) if (b.BarCode.equalsIgnoreCase(code)) return b;
		return null;
	}

	public Notice notice(String guid) {
		for (Notice n : Notices) if (n.DocGuid.equals(guid)) return n;
		return null;
	}

	public List<Photo> photos(String docGuid) {
		List<Photo> list = new ArrayList<>();
		for (Photo p : Photos) if (p.DocGuid.equals(docGuid)) list.add(p);
		return list;
	}

	/** Voucher photos are the two that BarcodeTakePhotoActivity sends (and the install form's invoice slot). */
	static boolean isVoucher(Photo p) {
		return "网上下单截图".equals(p.Title) || "购机发票或单位盖章收据".equals(p.Title);
	}
}
