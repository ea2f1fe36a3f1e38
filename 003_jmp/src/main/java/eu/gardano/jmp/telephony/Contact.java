/*
 * Holds one contact's name fields, an optional numeric ID and three lists (phone numbers, emails,
 * GPS points), and converts the whole contact to and from XML. serialize(Document) builds a
 * Contact element with Base64-encoded name fields, then Phones, Emails and Points containers whose
 * items serialize themselves; serialize() wraps that element in a new document and returns it as
 * text. deserialize(String) parses text through XmlReader, checks the error handler, and passes
 * the root element to deserialize(Element), which fills a new Contact. The add methods reject
 * duplicate keys, lookups work by key or by index, and isIdenticalTo compares two contacts field
 * by field and item by item, ignoring list order.
 */
package eu.gardano.jmp.telephony;

import eu.gardano.jmp.java.Base64;
import eu.gardano.jmp.xml.XmlErrorsHandler;
import eu.gardano.jmp.xml.XmlReader;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Contact
{
    /**
     * Boxed so that null can mean "no ID": serialize then writes no id attribute, and
     * isIdenticalTo treats two null IDs as equal.
     */
    private Long _lngID;
    private String _sPrefix;
    private String _sFirstName;
    private String _sLastName;
    /**
     * Stored on its own; no code here derives it from the prefix, first name or last name.
     */
    private String _sDisplayName;
    /**
     * Each of the three lists is created once in the no-arg constructor and never replaced, so
     * accessors, add methods and deserialize all work on the same instances.
     */
    private final ArrayList<PhoneNumber> _alsPhones;
    private final ArrayList<Email> _alsEmails;
    private final ArrayList<Gps> _alsGps;
    
    public Contact()
    {
        _alsPhones = new ArrayList<PhoneNumber>();
        _alsEmails = new ArrayList<Email>();
        _alsGps = new ArrayList<Gps>();
    } // Contact()
    
    /**
     * Chains to this() so the lists exist before the ID is set; the primitive long is boxed into
     * _lngID.
     */
    public Contact(long lID)
    {
        this();
        _lngID = lID;
    } // Contact(long)
    
    public Long getID()
    {
        return _lngID;
    } // Long getID()
    
    /**
     * Passing null clears the ID, so serialize omits the id attribute.
     */
    public void setID(Long lngID)
    {
        _lngID = lngID;
    } // void setID(Long)
    
    public String getDisplayName()
    {
        return _sDisplayName;
    } // String getDisplayName()
    
    public void setDisplayName(String sValue)
    {
        _sDisplayName = sValue;
    } // void setDisplayName(String)
    
    
    public String getFirstName()
    {
        return _sFirstName;
    } // String getFirstName()
    
    public void setFirstName(String sValue)
    {
        _sFirstName = sValue;
    } // void setFirstName(String)
    
    public String getLastName()
    {
        return _sLastName;
    } // String getLastName()
    
    public void setLastName(String sValue)
    {
        _sLastName = sValue;
    } // void setLastName(String)
    
    public String getPrefix()
    {
        return _sPrefix;
    } // String getPrefix()
    
    public void setPrefix(String sValue)
    {
        _sPrefix = sValue;
    } // void setPrefix(String)
    
    // ////////////////////////////////////////////////////////////////////
    // PHONE NUMBERS
    // ////////////////////////////////////////////////////////////////////
    
    /*===============================================
     
        Phone numbers
        
     ===============================================*/
    
    public boolean hasPhoneNumber()
    {
        return _alsPhones.isEmpty() == false;
    } // boolean hasPhoneNumber()
    
    /**
     * Linear scan using equals, so the match is exact and case-sensitive: "+1 555" and "+1555"
     * count as different numbers. Null throws NullPointerException and empty text throws
     * IllegalArgumentException; the other phone lookups apply the same input rules.
     */
    public boolean phoneExists(String sNumber)
    {
        if(sNumber == null)
            throw new NullPointerException();
        if(sNumber.isEmpty())
            throw new IllegalArgumentException();
        for(PhoneNumber pnm : _alsPhones)
        {
            if(pnm.getPhoneNumber().equals(sNumber))
                return true;
        } // end for
        
        return false;
    } // boolean phoneExists(String)
    
    /**
     * Returns null rather than an empty Phones element, so serialize can skip the container; a
     * contact with no phones produces no Phones tag at all.
     */
    private Element serializePhones(Document dom)
    {
        if(_alsPhones.isEmpty())
            return null;
        Element elm = dom.createElement("Phones");
        for(PhoneNumber pnm : _alsPhones)
        {
            Element elmPhone = pnm.serialize(dom);
            elm.appendChild(elmPhone);
        } // end for
        
        return elm;
    } // Element serializePhones(Document)
    
    /**
     * getElementsByTagName finds Phone elements at any depth below elm, in document order. When
     * there are none the result is null, not an empty list, so a caller must check for null.
     */
    private static List<PhoneNumber> deserializePhones(Element elm)
    {
        if(elm == null)
            throw new NullPointerException();
        if(elm.getTagName().equals("Phones") == false)
            throw new IllegalArgumentException();
        NodeList nls = elm.getElementsByTagName("Phone");
        if(nls == null || nls.getLength() == 0)
            return null;
        ArrayList<PhoneNumber> als = new ArrayList<PhoneNumber>();
        for(int k = 0; k < nls.getLength(); k++)
        {
            Element elmPhone = (Element) nls.item(k);
            PhoneNumber pnm = PhoneNumber.deserialize(elmPhone);
            als.add(pnm);
        } // end for
        
        return als;
    } // List<PhoneNumber> deserializePhones(Element)
    
    // ////////////////////////////////////////////////////////////////////
    // DESERIALIZE
    // ////////////////////////////////////////////////////////////////////
    
    /*===============================================
     
        Deserialize
        
     ===============================================*/
    
    public static Contact deserialize(Element elmRoot)
    {
        // Null or a root not named Contact is rejected before anything is read. Each field is
        // filled only when its element exists and holds non-empty text; any other field keeps its
        // default of null.
        if(elmRoot == null)
            throw new NullPointerException();
        if(elmRoot.getTagName().equals("Contact") == false)
            throw new IllegalArgumentException();
        
        Contact cnt = new Contact();
        
        // Under the DOM rules an absent attribute reads as an empty string, so the emptiness check
        // leaves the ID null. Non-numeric text such as "12a" makes parseLong throw
        // NumberFormatException, which is not wrapped.
        String s = elmRoot.getAttribute("id");
        if(s != null && s.isEmpty() == false)
        {
            long l = Long.parseLong(s);
            cnt.setID(l);
        }
        
        // DisplayName
        
        NodeList nls = elmRoot.getElementsByTagName("DisplayName");
        // getElementsByTagName searches all descendants, not just direct children, and only the
        // first match in document order is used.
        if(nls != null && nls.getLength() > 0)
        {
            Element elm = (Element) nls.item(0);
            s = elm.getTextContent();
            if(s != null && s.isEmpty() == false)
            {
                try
                {
                    // serialize encodes the bytes from getBytes(), and new String(ab) decodes them
                    // back; both use the platform default charset, so a round trip needs the same
                    // default on both ends. Any decode failure is rethrown as
                    // IllegalStateException with the cause kept.
                    byte[] ab = Base64.decode(s);
                    s = new String(ab);
                    cnt.setDisplayName(s);
                } // end try
                catch(Throwable thw)
                {
                    throw new IllegalStateException(thw);
                } // end catch
            } // end if
        } // end if
        
        // Title
        
        nls = elmRoot.getElementsByTagName("Title");
        if(nls != null && nls.getLength() > 0)
        {
            Element elm = (Element) nls.item(0);
            s = elm.getTextContent();
            // Empty Title text leaves the prefix null, the same result as a missing Title element.
            if(s != null && s.isEmpty() == false)
            {
                try
                {
                    byte[] ab = Base64.decode(s);
                    s = new String(ab);
                    cnt.setPrefix(s);
                } // end try
                catch(Throwable thw)
                {
                    throw new IllegalStateException(thw);
                } // end catch
            } // end if                
        } // end if
        
        // FirstName
        
        nls = elmRoot.getElementsByTagName("FirstName");
        if(nls != null && nls.getLength() > 0)
        {
            Element elm = (Element) nls.item(0);
            s = elm.getTextContent();
            if(s != null && s.isEmpty() == false)
            {
                try
                {
                    byte[] ab = Base64.decode(s);
                    s = new String(ab);
                    cnt.setFirstName(s);
                } // end try
                catch(Throwable thw)
                {
                    throw new IllegalStateException(thw);
                } // end catch
            } // end if
        } // end if
        
        // LastName
        
        nls = elmRoot.getElementsByTagName("LastName");
        if(nls != null && nls.getLength() > 0)
        {
            Element elm = (Element) nls.item(0);
            s = elm.getTextContent();
            if(s != null && s.isEmpty() == false)
            {
                try
                {
                    byte[] ab = Base64.decode(s);
                    s = new String(ab);
                    cnt.setLastName(s);
                } // end try
                catch(Throwable thw)
                {
                    throw new IllegalStateException(thw);
                } // end catch
            } // end if
        } // end if
        
        // phones
        
        nls = elmRoot.getElementsByTagName("Phones");
        if(nls != null && nls.getLength() > 0)
        {
            // Only the first Phones element's Phone descendants are read. Items go straight into
            // the list without addPhoneNumber's duplicate check, so a number repeated in the XML
            // is kept twice.
            nls = ((Element) nls.item(0)).getElementsByTagName("Phone");
            int iMax = nls.getLength();
            for(int k = 0; k < iMax; k++)
            {
                Element elm = (Element) nls.item(k);
                PhoneNumber pnm = PhoneNumber.deserialize(elm);
                cnt._alsPhones.add(pnm);
            } // end for
        } // end if
        
        // Emails
        
        nls = elmRoot.getElementsByTagName("Emails");
        if(nls != null && nls.getLength() > 0)
        {
            nls = ((Element) nls.item(0)).getElementsByTagName("Email");
            int iMax = nls.getLength();
            for(int k = 0; k < iMax; k++)
            {
                Element elm = (Element) nls.item(k);
                Email eml = Email.deserialize(elm);
                cnt._alsEmails.add(eml);
            } // end for
        } // end if
        
        // GPS Points
        
        nls = elmRoot.getElementsByTagName("Points");
        if(nls != null && nls.getLength() > 0)
        {
            // The container is named Points and each item GPS; these tags must match what
            // serializeGps and Gps.serialize write.
            nls = ((Element) nls.item(0)).getElementsByTagName("GPS");
            int iMax = nls.getLength();
            for(int k = 0; k < iMax; k++)
            {
                Element elm = (Element) nls.item(k);
                Gps gps = Gps.deserialize(elm);
                cnt._alsGps.add(gps);
            } // end for
        } // end if
        
        return cnt;
    } // Contact deserialize(Element)
    
    public static Contact deserialize(String sXml)
    {
        // Null text throws NullPointerException and empty text throws IllegalArgumentException,
        // before any parsing.
        if(sXml == null)
            throw new NullPointerException();
        if(sXml.isEmpty())
            throw new IllegalArgumentException();
        
        XmlErrorsHandler xeh = new XmlErrorsHandler();
        Document dom;
        try
        {
            // An exception thrown while reading is wrapped in IllegalStateException. Problems
            // reported to xeh without a throw are checked separately below.
            dom = XmlReader.read(sXml, xeh);
        } // end try
        catch(Throwable thw)
        {
            throw new IllegalStateException(thw);
        } // end catch
        
        // Errors collected by the handler abort the load; the handler's toString becomes the
        // exception message.
        if(xeh.hasError())
            throw new IllegalStateException(xeh.toString());
        // The root element is passed on unchecked here; if its tag is not Contact, the Element
        // overload throws IllegalArgumentException.
        Element elmRoot = dom.getDocumentElement();
        return deserialize(elmRoot);
    } // Contact deserialize(String)
    
    /**
     * Inputs are checked before the duplicate test, so adding a number that already exists throws
     * IllegalArgumentException and leaves the list unchanged. The new item goes at the end, so its
     * index is phonesCount() - 1 after the call.
     */
    public void addPhoneNumber(boolean fPrivate, String sNumber)
    {
        if(sNumber == null)
            throw new NullPointerException();
        if(sNumber.isEmpty())
            throw new IllegalArgumentException();
        if(phoneExists(sNumber))
            throw new IllegalArgumentException();
        PhoneNumber pnm = new PhoneNumber();
        if(fPrivate)
            pnm.setPrivate();
        pnm.setPhoneNumber(sNumber);
        
        _alsPhones.add(pnm);
    } // void addPhoneNumber(boolean, String)
    
    /**
     * Returns the first exact match, or null when no entry has that number.
     */
    public PhoneNumber getPhoneNumber(String sNumber)
    {
        if(sNumber == null)
            throw new NullPointerException();
        if(sNumber.isEmpty())
            throw new IllegalArgumentException();
        for(PhoneNumber pnm : _alsPhones)
        {
            if(pnm.getPhoneNumber().equals(sNumber))
                return pnm;
        } // end for
        
        return null;
    } // PhoneNumber getPhoneNumber(String)
    
    public int phonesCount()
    {
        return _alsPhones.size();
    } // int phonesCount()
    
    /**
     * Valid positions run from 0 to phonesCount() - 1; any other value makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public PhoneNumber getPhoneNumber(int iPos)
    {
        return _alsPhones.get(iPos);
    } // PhoneNumber getPhoneNumber(int)
    
    /**
     * Removal shifts later items down by one. Removing position 0 from [A, B, C] leaves [B, C]
     * with B at 0, so any index found before the call may now point to a different entry.
     */
    public PhoneNumber deletePhoneAt(int iPos)
    {
        return _alsPhones.remove(iPos);
    } // PhoneNumber deletePhoneAt(int)
    
    /**
     * Returns the position of the first exact match, or -1 when none exists; with [A, B], asking
     * for B gives 1.
     */
    public int getPhoneNumberIndex(String sNumber)
    {
        if(sNumber == null)
            throw new NullPointerException();
        if(sNumber.isEmpty())
            throw new IllegalArgumentException();
        for(int k = 0; k < _alsPhones.size(); k++)
        {
            PhoneNumber pnm = _alsPhones.get(k);
            if(pnm.getPhoneNumber().equals(sNumber))
                return k;
        } // end for
        
        return -1;
    } // int getPhoneNumberIndex(String)
    
    /**
     * Returns the internal list, not a copy. Adding or removing through it skips the null, empty
     * and duplicate checks, and the changes show up in serialize and isIdenticalTo.
     */
    public List<PhoneNumber> phoneNumbers()
    {
        return _alsPhones;
    } // List<PhoneNumber> phoneNumbers()
    
    // ////////////////////////////////////////////////////////////////////
    // EMAILS
    // ////////////////////////////////////////////////////////////////////
    
    /*===============================================
     
        Emails
        
     ===============================================*/
    
    public boolean hasEmail()
    {
        return _alsEmails.isEmpty() == false;
    } // boolean hasEmail()
    
    public boolean emailExists(String sEmail)
    {
        if(sEmail == null)
            throw new NullPointerException();
        if(sEmail.isEmpty())
            throw new IllegalArgumentException();
        for(Email eml : _alsEmails)
        {
            if(eml.getEmail().equals(sEmail))
                return true;
        } // end for
        
        return false;
    } // boolean emailExists(String)
    
    /**
     * Returns null instead of an empty Emails container, so serialize writes nothing for a contact
     * without emails.
     */
    private Element serializeEmails(Document dom)
    {
        if(_alsEmails.isEmpty())
            return null;
        Element elm = dom.createElement("Emails");
        for(Email eml : _alsEmails)
        {
            Element elmEmail = eml.serialize(dom);
            elm.appendChild(elmEmail);
        } // end for
        
        return elm;
    } // Element serializeEmails(Document)
    
    /**
     * Returns null, not an empty list, when elm has no Email descendants.
     */
    private static List<Email> deserializeEmails(Element elm)
    {
        if(elm == null)
            throw new NullPointerException();
        if(elm.getTagName().equals("Emails") == false)
            throw new IllegalArgumentException();
        NodeList nls = elm.getElementsByTagName("Email");
        if(nls == null || nls.getLength() == 0)
            return null;
        ArrayList<Email> als = new ArrayList<Email>();
        for(int k = 0; k < nls.getLength(); k++)
        {
            Element elmEmail = (Element) nls.item(k);
            Email eml = Email.deserialize(elmEmail);
            als.add(eml);
        } // end for
        
        return als;
    } // List<Email> deserializeEmails(Element)
    
    /**
     * Same order of checks as addPhoneNumber: a duplicate address throws IllegalArgumentException
     * and the list is left unchanged.
     */
    public void addEmail(boolean fPrivate, String sEmail)
    {
        if(sEmail == null)
            throw new NullPointerException();
        if(sEmail.isEmpty())
            throw new IllegalArgumentException();
        if(emailExists(sEmail))
            throw new IllegalArgumentException();
        Email eml = new Email();
        if(fPrivate)
            eml.setPrivate();
        eml.setEmail(sEmail);
        
        _alsEmails.add(eml);
    } // void addEmail(boolean, String)
    
    /**
     * Returns the first exact match, or null when none exists.
     */
    public Email getEmail(String sEmail)
    {
        if(sEmail == null)
            throw new NullPointerException();
        if(sEmail.isEmpty())
            throw new IllegalArgumentException();
        for(Email eml : _alsEmails)
        {
            if(eml.getEmail().equals(sEmail))
                return eml;
        } // end for
        
        return null;
    } // Email getEmail(String)
    
    public int emailsCount()
    {
        return _alsEmails.size();
    } // int emailsCount()
    
    public Email getEmail(int iPos)
    {
        return _alsEmails.get(iPos);
    } // Email getEmail(int)
    
    /**
     * Later emails shift down by one, so indexes taken before the call may be off by one
     * afterwards.
     */
    public Email deleteEmailAt(int iPos)
    {
        return _alsEmails.remove(iPos);
    } // Email deleteEmailAt(int)
    
    /**
     * Returns -1 when no email matches exactly.
     */
    public int getEmailIndex(String sEmail)
    {
        if(sEmail == null)
            throw new NullPointerException();
        if(sEmail.isEmpty())
            throw new IllegalArgumentException();
        for(int k = 0; k < _alsEmails.size(); k++)
        {
            Email eml = _alsEmails.get(k);
            if(eml.getEmail().equals(sEmail))
                return k;
        } // end for
        
        return -1;
    } // int getEmailIndex(String)
    
    /**
     * The live internal list; changes made through it bypass addEmail's checks.
     */
    public List<Email> emails()
    {
        return _alsEmails;
    } // List<Email> emails()
    
    // ////////////////////////////////////////////////////////////////////
    // GPS
    // ////////////////////////////////////////////////////////////////////
    
    /*===============================================
     
        GPS
        
     ===============================================*/
    
    public boolean hasGps()
    {
        return _alsGps.isEmpty() == false;
    } // boolean hasGps()
    
    /**
     * An entry counts as existing if its favorite name equals sGps, or if both its latitude and
     * longitude equal crd's, compared with ==. Adding a new name at coordinates already stored is
     * therefore rejected. crd itself is only read when the loop reaches an entry whose name does
     * not match.
     */
    public boolean gpsExists(String sGps, Coordinates crd)
    {
        if(sGps == null)
            throw new NullPointerException();
        if(sGps.isEmpty())
            throw new IllegalArgumentException();
        for(Gps gps : _alsGps)
        {
            if(gps.getFavoriteName().equals(sGps))
                return true;
            if(gps.getCoordinates().getLatitude() == crd.getLatitude() && gps.getCoordinates().getLongtitude() == crd.getLongtitude())
                return true;
        } // end for
        
        return false;
    } // boolean gpsExists(String, Coordinates)
    
    /**
     * Returns null for an empty list, so no empty Points element is written.
     */
    private Element serializeGps(Document dom)
    {
        if(_alsGps.isEmpty())
            return null;
        Element elm = dom.createElement("Points");
        for(Gps gps : _alsGps)
        {
            Element elmPoint = gps.serialize(dom);
            elm.appendChild(elmPoint);
        } // end for
        
        return elm;
    } // Element serializeGps(Document)
    
    /**
     * Returns null, not an empty list, when elm holds no GPS descendants.
     */
    private static List<Gps> deserializeGps(Element elm)
    {
        if(elm == null)
            throw new NullPointerException();
        if(elm.getTagName().equals("Points") == false)
            throw new IllegalArgumentException();
        NodeList nls = elm.getElementsByTagName("GPS");
        if(nls == null || nls.getLength() == 0)
            return null;
        ArrayList<Gps> als = new ArrayList<Gps>();
        for(int k = 0; k < nls.getLength(); k++)
        {
            Element elmGps = (Element) nls.item(k);
            Gps gps = Gps.deserialize(elmGps);
            als.add(gps);
        } // end for
        
        return als;
    } // List<Gps> deserializeGps(Element)
    
    /**
     * Both arguments are null-checked before the emptiness and duplicate tests. A clash on either
     * the name or the coordinates throws IllegalArgumentException and leaves the list unchanged.
     */
    public void addGps(boolean fPrivate, String sFavorite, Coordinates crd)
    {
        if(sFavorite == null)
            throw new NullPointerException();
        if(crd == null)
            throw new NullPointerException();
        if(sFavorite.isEmpty())
            throw new IllegalArgumentException();
        if(gpsExists(sFavorite, crd))
            throw new IllegalArgumentException();
        Gps gps = new Gps();
        if(fPrivate)
            gps.setPrivate();
        gps.setCoordinates(crd);
        gps.setFavoriteName(sFavorite);
        
        _alsGps.add(gps);
    } // void addGps(boolean, String, Coordinates)
    
    /**
     * Looks up by favorite name only; a point stored at the same coordinates under another name is
     * not found here.
     */
    public Gps getGps(String sFavorite)
    {
        if(sFavorite == null)
            throw new NullPointerException();
        if(sFavorite.isEmpty())
            throw new IllegalArgumentException();
        for(Gps gps : _alsGps)
        {
            if(gps.getFavoriteName().equals(sFavorite))
                return gps;
        } // end for
        
        return null;
    } // Gps getGps(String)
    
    public int gpsCount()
    {
        return _alsGps.size();
    } // int gpsCount()
    
    /**
     * Valid positions run from 0 to gpsCount() - 1; anything else throws IndexOutOfBoundsException
     * from ArrayList.
     */
    public Gps getGps(int iPos)
    {
        return _alsGps.get(iPos);
    } // Gps getGps(int)
    
    /**
     * Later points shift down by one after removal.
     */
    public Gps deleteGpsAt(int iPos)
    {
        return _alsGps.remove(iPos);
    } // Gps deleteGpsAt(int)
    
    /**
     * Matches on favorite name only and returns -1 when nothing matches.
     */
    public int getGpsIndex(String sFavorite)
    {
        if(sFavorite == null)
            throw new NullPointerException();
        if(sFavorite.isEmpty())
            throw new IllegalArgumentException();
        for(int k = 0; k < _alsGps.size(); k++)
        {
            Gps gps = _alsGps.get(k);
            if(gps.getFavoriteName().equals(sFavorite))
                return k;
        } // end for
        
        return -1;
    } // int getGpsIndex(String sFavorite)
    
    /**
     * The live internal list; entries added through it skip the name and coordinate checks.
     */
    public List<Gps> gpsPoints()
    {
        return _alsGps;
    } // List<Gps> gpsPoints()
    
    // ////////////////////////////////////////////////////////////////////
    // SERIALIZE
    // ////////////////////////////////////////////////////////////////////
    
    /*===============================================
     
        Serialize
        
     ===============================================*/
    
    public Element serialize(Document dom)
    {
        // The root is created by dom but not attached to it; the caller must append it, as
        // serialize() does. Children appear in this order: DisplayName, Title, FirstName,
        // LastName, Phones, Emails, Points. Null fields and empty lists are left out.
        Element elmRoot = dom.createElement("Contact");
        if(_lngID != null)
            elmRoot.setAttribute("id", String.format("%d", _lngID.longValue()));
        if(_sDisplayName != null)
        {
            Element elm = dom.createElement("DisplayName");
            elmRoot.appendChild(elm);
            // The name is stored as Base64 of its default-charset bytes, so the text node never
            // holds raw markup characters or line breaks; deserialize decodes it back.
            String s = Base64.encode(_sDisplayName.getBytes());
            Text txt = dom.createTextNode(s);
            elm.appendChild(txt);
        } // end if
        if(_sPrefix != null)
        {
            // The prefix is written under the tag Title, which deserialize reads back into the
            // prefix.
            Element elm = dom.createElement("Title");
            elmRoot.appendChild(elm);
            String s = Base64.encode(_sPrefix.getBytes());
            Text txt = dom.createTextNode(s);
            elm.appendChild(txt);
        } // end if
        if(_sFirstName != null)
        {
            Element elm = dom.createElement("FirstName");
            elmRoot.appendChild(elm);
            String s = Base64.encode(_sFirstName.getBytes());
            Text txt = dom.createTextNode(s);
            elm.appendChild(txt);
        } // end if
        if(_sLastName != null)
        {
            Element elm = dom.createElement("LastName");
            elmRoot.appendChild(elm);
            String s = Base64.encode(_sLastName.getBytes());
            Text txt = dom.createTextNode(s);
            elm.appendChild(txt);
        } // end if
        
        // Each helper returns null for an empty list, so only non-empty containers are appended.
        Element elm = serializePhones(dom);
        if(elm != null)
            elmRoot.appendChild(elm);
        
        elm = serializeEmails(dom);
        if(elm != null)
            elmRoot.appendChild(elm);
        
        elm = serializeGps(dom);
        if(elm != null)
            elmRoot.appendChild(elm);
        
        return elmRoot;
    } // Element serialize(Document)
    
    public String serialize()
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder dbl = dbf.newDocumentBuilder();
            // A fresh standalone document is built for every call, so repeated calls share no DOM
            // state.
            Document dom = dbl.newDocument();
            dom.setXmlVersion("1.0");
            Element elm = serialize(dom);
            // The root has to be appended here because serialize(Document) returns it detached.
            dom.appendChild(elm);
            dom.normalize();
            TransformerFactory tfc = TransformerFactory.newInstance();
            Transformer trn = tfc.newTransformer();
            trn.setOutputProperty(OutputKeys.METHOD, "xml");
            trn.setOutputProperty(OutputKeys.INDENT, "yes");
            // The transformer's own declaration is suppressed and a fixed one, followed by CRLF,
            // is prepended below. The result is a Java string; the utf-8 it declares matters only
            // once a caller writes the string out as bytes.
            trn.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter swr = new StringWriter();
            StreamResult srs = new StreamResult(swr);
            DOMSource dsr = new DOMSource(dom);
            trn.transform(dsr, srs);
            
            String sXmlString = swr.toString();
            return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n%s", sXmlString);
        } // end try
        catch(Throwable thw)
        {
            // Any failure, from parser setup to the transform, is rethrown unchecked as
            // IllegalStateException.
            throw new IllegalStateException(thw);
        } // end catch
    } // String serialize()
    
    @Override
    public String toString()
    {
        // A null ID prints as "null". With ID 7 and only the first name "Ann" set, the fixed block
        // reads "ID=7\nDisplayName=null,\nTitle=null,\nFirstName=Ann\nLastName=null\n"; only
        // DisplayName and Title are followed by a comma.
        String s = (_lngID == null) ? "null" : String.format("%d", _lngID);
        s = String.format("ID=%s\nDisplayName=%s,\nTitle=%s,\nFirstName=%s\nLastName=%s\n", s, _sDisplayName, _sPrefix, _sFirstName, _sLastName);
        if(_alsPhones.isEmpty() == false)
        {
            s += "========== PHONES ==========\n";
            for(int k = 0; k < _alsPhones.size(); k++)
            {
                PhoneNumber pnm = _alsPhones.get(k);
                s += pnm.toString();
                // The dashed separator goes between items, never after the last one.
                if(k < _alsPhones.size() - 1)
                    s += "\n------------------------------\n";
            } // end for
        } // end if
        if(_alsEmails.isEmpty() == false)
        {
            // The leading newline ends the last phone's text; when there are no phones it follows
            // the fixed block directly and leaves a blank line.
            s += "\n========== EMAILS ==========\n";
            for(int k = 0; k < _alsEmails.size(); k++)
            {
                Email eml = _alsEmails.get(k);
                s += eml.toString();
                if(k < _alsEmails.size() - 1)
                    s += "\n------------------------------\n";
            } // end for
        } // end if
        if(_alsGps.isEmpty() == false)
        {
            s += "\n========== GPS ==========\n";
            for(int k = 0; k < _alsGps.size(); k++)
            {
                Gps gps = _alsGps.get(k);
                s += gps.toString();
                if(k < _alsGps.size() - 1)
                    s += "\n------------------------------\n";
            } // end for
        } // end if
        
        return s;
    } // String toString()
    
    /**
     * Null returns false. IDs and the four name fields must match, with null matching only null.
     * Each list must have the same size, and every item here must find a partner in cnt by key
     * that is isIdenticalTo it, so order is ignored: phones [A, B] match [B, A].
     */
    public boolean isIdenticalTo(Contact cnt)
    {
        if(cnt == null)
            return false;
        
        // ID
        
        if(cnt._lngID == null && _lngID != null)
            return false;
        if(cnt._lngID != null && _lngID == null)
            return false;
        // The two checks above rule out one side being null, so here both IDs are non-null and
        // equals decides; two null IDs fall through as equal.
        if(cnt._lngID != null && cnt._lngID.equals(_lngID) == false)
            return false;
        
        // prefix
        
        if(cnt.getPrefix() == null && _sPrefix != null)
            return false;
        if(cnt.getPrefix() != null && _sPrefix == null)
            return false;
        if(cnt.getPrefix() != null && cnt.getPrefix().equals(_sPrefix) == false)
            return false;
        
        // FirstName
        
        if(cnt.getFirstName() == null && _sFirstName != null)
            return false;
        if(cnt.getFirstName() != null && _sFirstName == null)
            return false;
        if(cnt.getFirstName() != null && cnt.getFirstName().equals(_sFirstName) == false)
            return false;
        
        // LastName
        
        if(cnt.getLastName() == null && _sLastName != null)
            return false;
        if(cnt.getLastName() != null && _sLastName == null)
            return false;
        if(cnt.getLastName() != null && cnt.getLastName().equals(_sLastName) == false)
            return false;
        
        // DisplayName
        
        if(cnt.getDisplayName() == null && _sDisplayName != null)
            return false;
        if(cnt.getDisplayName() != null && _sDisplayName == null)
            return false;
        if(cnt.getDisplayName() != null && cnt.getDisplayName().equals(_sDisplayName) == false)
            return false;
        
        // PHONES
        
        if(cnt.phonesCount() != phonesCount())
            return false;
        // Equal counts plus a successful lookup for every local number show that the same numbers
        // exist on both sides when keys are unique. If a list holds a duplicate number, which
        // deserialize or the live list can produce, lookup finds only the first entry.
        for(PhoneNumber pnm : _alsPhones)
        {
            if(cnt.phoneExists(pnm.getPhoneNumber()))
            {
                PhoneNumber pnmExt = cnt.getPhoneNumber(pnm.getPhoneNumber());
                if(pnmExt.isIdenticalTo(pnm) == false)
                    return false;
            } // end if
            else
                return false;
        } // end for
        
        // EMAILS
        
        if(cnt.emailsCount() != emailsCount())
            return false;
        for(Email eml : _alsEmails)
        {
            if(cnt.emailExists(eml.getEmail()))
            {
                Email emlExt = cnt.getEmail(eml.getEmail());
                if(emlExt.isIdenticalTo(eml) == false)
                    return false;
            } // end if
            else
                return false;
        } // end for
        
        // GPS
        
        if(cnt.gpsCount() != gpsCount())
            return false;
        // gpsExists accepts a match by name or by coordinates, so the follow-up lookup by name is
        // what decides whether an identical point is present.
        for(Gps gps : _alsGps)
        {
            if(cnt.gpsExists(gps.getFavoriteName(), gps.getCoordinates()))
            {
                // a match by coordinates alone may have another favorite name
                Gps gpsExt = cnt.getGps(gps.getFavoriteName());
                if(gpsExt == null || gpsExt.isIdenticalTo(gps) == false)
                    return false;
            } // end if
            else
                return false;
        } // end for
        
        // Reached only when every field and every list entry has matched.
        return true;
    } // boolean isIdenticalTo(Contact)
} // class Contact
