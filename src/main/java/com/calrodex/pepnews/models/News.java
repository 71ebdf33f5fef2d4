/*
 * Holds one news item as a mutable record: text fields, media URL lists, counters, status flags
 * and a publication date, plus string keys for categories, video groups and sources. Several
 * getters fill gaps instead of returning the raw field: an empty description falls back to the
 * first article part, a null date becomes the current time, and some null flags and counts read as
 * false or 0. The item travels between Android components as a Parcelable, so writeToParcel and
 * the Parcel constructor must handle the same fields in the same order. report, share, edit and
 * notification each start a background thread that calls User or DataService; share skips
 * development users, while edit and notification run only for them. visit records the id in the
 * read list kept by SettingsManager, on the calling thread.
 */
package com.calrodex.pepnews.models;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.services.DataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Ordering and equality use different keys. compareTo looks only at the date, while equals and
 * hashCode look only at the id, so two different items published in the same millisecond compare
 * as 0 but stay unequal. Fields are public and are assigned directly as well as through the
 * setters.
 */
public class News implements Parcelable, Comparable<News> {

    public static final String TAG = News.class.getSimpleName();

    /** Media Constants */
    public static final String MEDIA_SEPARATOR  = "::";
    /**
     * Because of the backslashes, this works only as a regular expression, as in split or
     * replaceAll. String.contains or replace would search for the backslashes literally and never
     * find the "[::]" marker.
     */
    public static final String TEXT_SEPARATOR   = "\\[::\\]";

    /** Hot news periods in hours */
    public static final String HOT_8H           = "8";
    /**
     * Hour counts are kept as strings: 24 is one day and 168 is 7 × 24, one week.
     */
    public static final String HOT_24H          = "24";
    public static final String HOT_168H         = "168";

    /**
     * Keys are lowercase, but they are not all single plain words: CATEGORY_ALL contains a space
     * and CATEGORY_TECH a hyphen.
     */
    public static final String CATEGORY_GENERAL = "novosti";
    public static final String CATEGORY_SPORT   = "sport";
    public static final String CATEGORY_FUN     = "fun";
    public static final String CATEGORY_SHOW    = "showbiz";
    public static final String CATEGORY_BUSINESS= "biznis";
    public static final String CATEGORY_TECH    = "sci-tech";
    public static final String CATEGORY_LIFESTYLE = "lifestyle";
    public static final String CATEGORY_AUTOMOBILI = "auto";
    public static final String CATEGORY_NIGHTLIFE = "nightlife";
    public static final String CATEGORY_JUNK    = "junk";
    public static final String CATEGORY_ALL     = "svi naslovi";

    public static final String SUBCATEGORY_INTERVIEW  = "intervjui";
    public static final String SUBCATEGORY_COLUMN     = "kolumne";

    /** Video Groups */
    public static final String VIDEO_HOT        = "hot";
    public static final String VIDEO_LATEST     = "latest";

    /** Source Groups */
    public static final String AACOMBA = "aacomba";
    /**
     * Source keys are lowercase, and getReadableSource turns a stored key into display text
     * through Utils.getDisplaySource. A constant's name does not always spell its value, as
     * several entries below show, so matching must use the value.
     */
    public static final String ABCPORTALINFO = "abcportalinfo";
    public static final String ADVANCEHR = "advancehr";
    public static final String AKOSBA = "akosba";
    public static final String AKTA = "akta";
    public static final String AKTUELNOME = "aktuelnome";
    public static final String ALJAZEERABALKANS = "aljazeerabalkans";
    public static final String ALOONLINEBA = "aloonlineba";
    public static final String ALORS = "alors";
    public static final String ANALITIKAME = "analitikame";
    public static final String ANALIZIRAJBA = "analizirajba";
    public static final String ANTENAM = "antenam";
    public static final String ATMAHR = "atmahr";
    public static final String ATVBL = "atvbl";
    public static final String AUTOBLOGRS = "autoblogrs";
    public static final String AUTOEXCLUSIVE = "autoexclusive";
    public static final String AUTOGRAFHR = "autografhr";
    public static final String AUTOMOBILIHR = "automobilihr";
    public static final String AUTONETHR = "autonethr";
    public static final String AUTOPORTALHR = "autoportalhr";
    public static final String AUTOPRESSHR = "autopresshr";
    public static final String AUTOZONAHR = "autozonahr";
    public static final String AVAZ = "avaz";
    public static final String AZRABA = "azraba";
    public static final String B92 = "b92";
    public static final String BALKANGADGETS = "balkangadgets";
    public static final String BANJALUCANKECOM = "banjalucankecom";
    public static final String BANJALUKACOM = "banjalukacom";
    public static final String BANJALUKANET = "banjalukanet";
    public static final String BANKARME = "bankarme";
    public static final String BEBAC = "bebac";
    public static final String BENCHMARKRS = "benchmarkrs";
    public static final String BEOGRADNOCU = "beogradnocu";
    public static final String BEOGRADNOCUCOM = "beogradnocucom";
    public static final String BESNOPILERS = "besnopilers";
    public static final String BETARS = "betars";
    public static final String BHCLUBBING = "bhclubbing";
    public static final String BHDIJASPORANET = "bhdijasporanet";
    public static final String BHINDEXCOM = "bhindexcom";
    public static final String BHRT = "bhrt";
    public static final String BILDBA = "bildba";
    public static final String BITNONET = "bitnonet";
    public static final String BIZLIFERS = "bizlifers";
    public static final String BIZNISBA = "biznisba";
    public static final String BIZNISINFO = "biznisinfo";
    public static final String BKTVNEWSCOM = "bktvnewscom";
    public static final String BLICRS = "blicrs";
    public static final String BLJESAK = "bljesak";
    public static final String BNTVCOM = "bntvcom";
    public static final String BOKANEWSME = "bokanewsme";
    public static final String BORBAME = "borbame";
    public static final String BOSONOGACOM = "bosonogacom";
    public static final String BPORTALBA = "bportalba";
    public static final String BUGHR = "bughr";
    public static final String BUKA = "buka";
    public static final String BUTASPORTRS = "butasportrs";
    public static final String CAFEBA = "cafeba";
    public static final String CAFEHR = "cafehr";
    public static final String CAPITALBA = "capitalba";
    public static final String CDMME = "cdmme";
    public static final String CENTRALNABA = "centralnaba";
    public static final String CENZOLOVKARS = "cenzolovkars";
    public static final String CGFUDBAL = "cgfudbal";
    public static final String CINBA = "cinba";
    public static final String CITYMAGAZINERS = "citymagaziners";
    public static final String CLIPRS = "cliprs";
    public static final String CLUBZONEHR = "clubzonehr";
    public static final String CRNAHRONIKAINFO = "crnahronikainfo";
    public static final String CROMODACOM = "cromodacom";
    public static final String CROPCNET = "cropcnet";
    public static final String CUREBA = "cureba";
    public static final String DALMACIJADANASHR = "dalmacijadanashr";
    public static final String DALMACIJANEWSHR = "dalmacijanewshr";
    public static final String DALMATINSKIPORTALHR = "dalmatinskiportalhr";
    public static final String DANASRS = "danasrs";
    public static final String DANCOME = "dancome";
    public static final String DDLRS = "ddlrs";
    public static final String DEPO = "depo";
    public static final String DETEKTORBA = "detektorba";
    public static final String DIREKTNOHR = "direktnohr";
    public static final String DIREKTNORS = "direktnors";
    public static final String DIVAHR = "divahr";
    public static final String DNEVNIKBA = "dnevnikba";
    public static final String DNEVNIKHR = "dnevnikhr";
    public static final String DNEVNILISTBA = "dnevnilistba";
    public static final String DNEVNOHR = "dnevnohr";
    public static final String DNEVNORS = "dnevnors";
    public static final String DOMINOMAGAZINCOM = "dominomagazincom";
    public static final String DOPMAGAZINCOM = "dopmagazincom";
    public static final String DOZNAJEMOCOM = "doznajemocom";
    public static final String DWCOMBH = "dwcombh";
    public static final String DWCOMHR = "dwcomhr";
    public static final String DWCOMRS = "dwcomrs";
    public static final String EKAPIJACOM = "ekapijacom";
    public static final String EKAPIJACOMBA = "ekapijacomba";
    public static final String EKAPIJACOMME = "ekapijacomme";
    public static final String EKSKLUZIVA = "ekskluziva";
    /**
     * This is a separate key with a "-nl" suffix, so it never equals EKSKLUZIVA. KLIX_NIGHTLIFE
     * follows the same pattern with KLIX.
     */
    public static final String EKSKLUZIVA_NIGHTLIFE = "ekskluziva-nl";
    public static final String ELLEHR = "ellehr";
    public static final String ELLERS = "ellers";
    public static final String ESPRESORS = "espresors";
    public static final String ETRAFIKANET = "etrafikanet";
    public static final String EURONEWSRS = "euronewsrs";
    public static final String EXPRESSHR = "expresshr";
    public static final String EXPRESSTABLOIDBA = "expresstabloidba";
    public static final String FACEBA = "faceba";
    public static final String FAKTOGRAFHR = "faktografhr";
    public static final String FAKTOR = "faktor";
    public static final String FASHIONHR = "fashionhr";
    public static final String FEMINAHR = "feminahr";
    public static final String FENABA = "fenaba";
    public static final String FENIXMAGAZINDE = "fenixmagazinde";
    public static final String FILMOFIL = "filmofil";
    public static final String FOKUS = "fokus";
    public static final String FOSMEDIAME = "fosmediame";
    public static final String FRONTAL = "frontal";
    public static final String FTV = "ftv";
    public static final String GEEKHR = "geekhr";
    public static final String GEOPOLITIKANEWS = "geopolitikanews";
    public static final String GERILAINFO = "gerilainfo";
    public static final String GERMANIJAKHR = "germanijakhr";
    public static final String GLASISTREHR = "glasistrehr";
    public static final String GLASJAVNOSTIRS = "glasjavnostirs";
    public static final String GLASSRPSKE = "glassrpske";
    public static final String GLORIAHR = "gloriahr";
    public static final String GLORIARS = "gloriars";
    public static final String GOALBA = "goalba";
    public static final String GOALHR = "goalhr";
    public static final String GOLBA = "golba";
    public static final String GRANDONLINE = "grandonline";
    public static final String GRAZIARS = "graziars";
    public static final String GRUDECOM = "grudecom";
    /**
     * The value starts with digits, which a Java identifier cannot. The name therefore moves them
     * after the letters, and HR100POSTO, HR24SATA, INFO24ONLINE, INFO24SATA, RS021 and RS24SEDAM
     * do the same.
     */
    public static final String H24BA = "24hba";
    public static final String HABER = "haber";
    public static final String HAPPYTV = "happytv";
    public static final String HAYAT = "hayat";
    public static final String HBZVIJESTICOM = "hbzvijesticom";
    public static final String HCL = "hcl";
    public static final String HEADLINERRS = "headlinerrs";
    public static final String HELLOMAGAZINRS = "hellomagazinrs";
    public static final String HERCEGOVINAINFO = "hercegovinainfo";
    public static final String HERCEGTV = "hercegtv";
    public static final String HIACOMHR = "hiacomhr";
    public static final String HMSBA = "hmsba";
    public static final String HNTVHR = "hntvhr";
    public static final String HORRORHR = "horrorhr";
    public static final String HOTSPORTRS = "hotsportrs";
    public static final String HR100POSTO = "100postohr";
    public static final String HR24SATA = "24satahr";
    public static final String HRSVIJETNET = "hrsvijetnet";
    public static final String HRTHR = "hrthr";
    public static final String HRVATSKADANASCOM = "hrvatskadanascom";
    public static final String ICTBUSINESS = "ictbusiness";
    public static final String IDESHNET = "ideshnet";
    public static final String IDJTVCOM = "idjtvcom";
    public static final String IN4SNET = "in4snet";
    public static final String INDEKSONLINEME = "indeksonlineme";
    public static final String INDEKSONLINERS = "indeksonliners";
    public static final String INDEXBA = "indexba";
    public static final String INDEXHR = "indexhr";
    public static final String INDIKATORBA = "indikatorba";
    public static final String INFO24ONLINE = "24onlineinfo";
    public static final String INFO24SATA = "24satainfo";
    public static final String INFORADARBA = "inforadarba";
    public static final String INFORMER = "informer";
    public static final String INFOSRPSKABA = "infosrpskaba";
    public static final String INPORTALBA = "inportalba";
    /**
     * The name and the value are spelled differently here, so search for the value, not the name,
     * when tracing where this source key is stored.
     */
    public static final String INSAJDERNET = "insidernet";
    public static final String INVERZIJA = "inverzija";
    public static final String ISTINITOCOM = "istinitocom";
    public static final String ISTINOMJERBA = "istinomjerba";
    public static final String ISTRAGABA = "istragaba";
    public static final String IZDVOJENOBA = "izdvojenoba";
    public static final String JABUKATV = "jabukatv";
    public static final String JOURNALHR = "journalhr";
    public static final String JUTARNJIHR = "jutarnjihr";
    public static final String JUZNEVESTICOM = "juznevesticom";
    public static final String KAMENJARCOM = "kamenjarcom";
    public static final String KLIX = "klix";
    public static final String KLIX_NIGHTLIFE = "klix-nl";
    public static final String KODEXME = "kodexme";
    public static final String KOLEKTIVME = "kolektivme";
    public static final String KRSTARICACOM = "krstaricacom";
    public static final String KRUGRS = "krugrs";
    public static final String KURIRRS = "kurirrs";
    public static final String LEPAISRECNARS = "lepaisrecnars";
    public static final String LEPOTAIZDRAVLJERS = "lepotaizdravljers";
    public static final String LIBERALHR = "liberalhr";
    public static final String LIDERMEDIA = "lidermedia";
    public static final String LOGICNOCOM = "logicnocom";
    public static final String LOVESENSARS = "lovesensars";
    public static final String LUFTIKARS = "luftikars";
    public static final String LUPIGA = "lupiga";
    public static final String LUXLIFERS = "luxlifers";
    public static final String MAGAZINBA = "magazinba";
    public static final String MAXBETSPORTRS = "maxbetsportrs";
    public static final String MAXPORTALHR = "maxportalhr";
    public static final String MEGAVIJESTICOM = "megavijesticom";
    public static final String MERIDIANBETSPORTBA = "meridianbetsportba";
    public static final String MERIDIANBETSPORTRS = "meridianbetsportrs";
    public static final String METROPORTALHR = "metroportalhr";
    public static final String MINANEWS = "minanews";
    public static final String MIROVINAHR = "mirovinahr";
    public static final String MOBHR = "mobhr";
    public static final String MOJAUTORS = "mojautors";
    public static final String MOJFILMHR = "mojfilmhr";
    public static final String MONDOBA = "mondoba";
    public static final String MONDOME = "mondome";
    public static final String MONDORS = "mondors";
    public static final String MONITORHR = "monitorhr";
    public static final String MOSTARSKIBA = "mostarskiba";
    public static final String MOZZARTSPORT = "mozzartsport";
    public static final String MUZIKAHR = "muzikahr";
    public static final String N1INFO = "n1info";
    public static final String N1INFOHR = "n1infohr";
    public static final String N1INFORS = "n1infors";
    public static final String NACIONALHR = "nacionalhr";
    public static final String NACIONALNAKLASA = "nacionalnaklasa";
    public static final String NACIONALNOHR = "nacionalnohr";
    public static final String NADLANUCOM = "nadlanucom";
    public static final String NARODHR = "narodhr";
    public static final String NASATVBA = "nasatvba";
    public static final String NEDELJNIKRS = "nedeljnikrs";
    public static final String NEMAZABRANJENIHRS = "nemazabranjenihrs";
    public static final String NETAUTORS = "netautors";
    public static final String NETHR = "nethr";
    public static final String NETOKRACIJA = "netokracija";
    public static final String NEWSBARHR = "newsbarhr";
    public static final String NEZAVISNE = "nezavisne";
    public static final String NJUZ = "njuz";
    public static final String NOGOMETPLUSNET = "nogometplusnet";
    public static final String NOIZZ = "noizz";
    public static final String NOOBBA = "noobba";
    public static final String NOVARS = "novars";
    public static final String NOVIBA = "noviba";
    public static final String NOVIHORIZONTIBA = "novihorizontiba";
    public static final String NOVILISTHR = "novilisthr";
    public static final String NOVIMAGAZINRS = "novimagazinrs";
    public static final String NOVISADNOCU = "novisadnocu";
    public static final String NOVOSTIRS = "novostirs";
    public static final String NPORTALRS = "nportalrs";
    public static final String OBJEKTIVRS = "objektivrs";
    public static final String ONOGOSTME = "onogostme";
    public static final String OPCIJANET = "opcijanet";
    public static final String OPOZICIONAR = "opozicionar";
    public static final String OPUSTENORS = "opustenors";
    public static final String OSLOBODJENJE = "oslobodjenje";
    public static final String OTVORENOHR = "otvorenohr";
    public static final String PATRIA = "patria";
    public static final String PCCHIPHR = "pcchiphr";
    public static final String PCPRESSRS = "pcpressrs";
    public static final String PENALBA = "penalba";
    public static final String PESCANIKNET = "pescaniknet";
    public static final String PINKRS = "pinkrs";
    public static final String PLBIHBA = "plbihba";
    public static final String POBJEDAME = "pobjedame";
    public static final String PODRAVSKIHR = "podravskihr";
    public static final String POGLEDBA = "pogledba";
    public static final String POLITIKAPLUSCOM = "politikapluscom";
    public static final String POLITIKARS = "politikars";
    public static final String POSKOK = "poskok";
    public static final String POSLOVNENOVINEBA = "poslovnenovineba";
    public static final String POSLOVNIHR = "poslovnihr";
    public static final String POSLOVNIPULS = "poslovnipuls";
    public static final String PRAVDARS = "pravdars";
    public static final String PREPORUCAMO = "preporucamo";
    public static final String PRESSMEDIABA = "pressmediaba";
    public static final String PRESSONLINERS = "pressonliners";
    public static final String PRIZNAJEMHR = "priznajemhr";
    public static final String PROAUTOBA = "proautoba";
    public static final String PROFITIRAJHR = "profitirajhr";
    public static final String PRVARS = "prvars";
    public static final String PRVIHR = "prvihr";
    public static final String PULSONLINERS = "pulsonliners";
    public static final String RACUNALOCOM = "racunalocom";
    public static final String RADIOSARAJEVO = "radiosarajevo";
    public static final String RAPORTBA = "raportba";
    public static final String REDPORTALRS = "redportalrs";
    public static final String REGIONALBA = "regionalba";
    public static final String REGIONALNICOM = "regionalnicom";
    public static final String REPREZENTACIJABA = "reprezentacijaba";
    public static final String REPUBLIKARS = "republikars";
    public static final String RS021 = "021rs";
    public static final String RS24SEDAM = "24sedamrs";
    public static final String RTCGME = "rtcgme";
    public static final String RTLHR = "rtlhr";
    public static final String RTRS = "rtrs";
    public static final String RTSRS = "rtsrs";
    public static final String RTVBUDVAME = "rtvbudvame";
    public static final String RTVNPRS = "rtvnprs";
    public static final String RTVSLONBA = "rtvslonba";
    public static final String SAC = "sac";
    public static final String SAFF = "saff";
    public static final String SANDZAKLIVE = "sandzaklive";
    public static final String SANDZAKPRESSNET = "sandzakpressnet";
    public static final String SATROINFO = "satroinfo";
    public static final String SAVRSENA = "savrsena";
    public static final String SCANDALRS = "scandalrs";
    public static final String SCSPORT = "scsport";
    /**
     * These four names contain "EU" but their values do not; for example, SEEBIZEURS holds
     * "seebizrs".
     */
    public static final String SEEBIZEUBA = "seebizba";
    public static final String SEEBIZEUHR = "seebizhr";
    public static final String SEEBIZEUME = "seebizme";
    public static final String SEEBIZEURS = "seebizrs";
    public static final String SENSAHR = "sensahr";
    public static final String SERIJALA = "serijala";
    public static final String SHEHR = "shehr";
    public static final String SLOBODNABOSNA = "slobodnabosna";
    public static final String SLOBODNADALMACIJA = "slobodnadalmacija";
    public static final String SLOBODNAEVROPAORG = "slobodnaevropaorg";
    public static final String SOPBA = "sopba";
    public static final String SOURCEBA = "sourceba";
    public static final String SPLITSKIDNEVNIK = "splitskidnevnik";
    public static final String SPORT1 = "sport1";
    public static final String SPORTARENAHR = "sportarenahr";
    public static final String SPORTKLUB = "sportklub";
    public static final String SPORTKLUBHR = "sportklubhr";
    public static final String SPORTNETHR = "sportnethr";
    public static final String SPORTPRIMUSBA = "sportprimusba";
    public static final String SPORTSKACENTRALACOM = "sportskacentralacom";
    public static final String SPORTSKEBA = "sportskeba";
    public static final String SPORTSKERS = "sportskers";
    public static final String SPORTSKEVIJESTICOM = "sportskevijesticom";
    public static final String SPORTSPORT = "sportsport";
    public static final String SPUTNIKCOMRS = "sputnikcomrs";
    public static final String SRBIJADANAS = "srbijadanas";
    public static final String SRBININFO = "srbininfo";
    public static final String SRNARS = "srnars";
    public static final String SRPSKACAFECOM = "srpskacafecom";
    public static final String SRPSKAINFOCOM = "srpskainfocom";
    public static final String STANDARDCOME = "standardcome";
    public static final String STARMAGAZINRS = "starmagazinrs";
    public static final String STARTBIHBA = "startbihba";
    public static final String STARTNEWSHR = "startnewshr";
    public static final String STAVBA = "stavba";
    public static final String STORYHR = "storyhr";
    public static final String STORYRS = "storyrs";
    public static final String STVARUKUSARS = "stvarukusars";
    public static final String SUPERSPORT365COM = "supersport365com";
    public static final String SVETPLUS = "svetplus";
    public static final String SVETPOZNATIHRS = "svetpoznatihrs";
    public static final String SVETRS = "svetrs";
    public static final String SVETSCANDALRS = "svetscandalrs";
    public static final String SWOTBA = "swotba";
    public static final String TABLOIDBA = "tabloidba";
    public static final String TACNONET = "tacnonet";
    public static final String TANJUGRS = "tanjugrs";
    public static final String TEEN385COM = "teen385com";
    public static final String TEENSTARRS = "teenstarrs";
    public static final String TELEGRAFRS = "telegrafrs";
    public static final String TELEGRAMHR = "telegramhr";
    public static final String TELESPORTRS = "telesportrs";
    public static final String THEBOSNIATIMES = "thebosniatimes";
    public static final String TIPBA = "tipba";
    public static final String TKPORTALBA = "tkportalba";
    public static final String TNTPORTALBA = "tntportalba";
    public static final String TOTALINFOHR = "totalinfohr";
    public static final String TPORTALHR = "tportalhr";
    public static final String TRACARACOM = "tracaracom";
    public static final String TRIBUNHR = "tribunhr";
    public static final String TULUMARKA = "tulumarka";
    public static final String TUZLAINFO = "tuzlainfo";
    public static final String TUZLANSKI = "tuzlanski";
    public static final String TVARENASPORTCOM = "tvarenasportcom";
    public static final String URBANBUG = "urbanbug";
    public static final String VECERNJIBA = "vecernjiba";
    public static final String VECERNJIHR = "vecernjihr";
    public static final String VESTIONLINE = "vestionline";
    public static final String VIDIHR = "vidihr";
    public static final String VIJESTIBA = "vijestiba";
    public static final String VIJESTIME = "vijestime";
    public static final String VIPRADARRS = "vipradarrs";
    public static final String VRELEGUMERS = "vrelegumers";
    public static final String WANNABEMAGAZINECOM = "wannabemagazinecom";
    public static final String WEBTRIBUNERS = "webtribuners";
    public static final String YUMAMACOM = "yumamacom";
    public static final String ZADARSKIHR = "zadarskihr";
    public static final String ZAGREBANCIJACOM = "zagrebancijacom";
    public static final String ZENAHR = "zenahr";
    public static final String ZENICABLOGCOM = "zenicablogcom";
    public static final String ZENICAINFOBA = "zenicainfoba";
    public static final String ZENITBA = "zenitba";
    public static final String ZENSKIMAGAZINRS = "zenskimagazinrs";
    public static final String ZURNAL = "zurnal";
    public static final String ZURNALRS = "zurnalrs";

    /** Original image */
    public static final int DEFAULT_IMAGE       = 0;

    /** Large image, small size on older devices */
    public static final int LARGE_IMAGE         = 1;

    /** Small size image */
    public static final int SMALL_IMAGE         = 2;

    /** Thumbnail size image */
    public static final int THUMB_IMAGE         = 3;

    /**
     * Null after the no-arg constructor and -1 on a placeholder. report, share, visit, edit and
     * notification turn it into text with String.valueOf, which gives "null" for a null id.
     */
    public Long id;
    /**
     * getShares unboxes both counters, so a null assigned directly or read from a parcel would
     * throw there.
     */
    public Integer visits                  = 0;
    public Integer shares                  = 0;
    /**
     * String fields start empty rather than null because getDescription, getSearch,
     * getArticleParts and getImage call methods on them without a null check.
     */
    public String link                     = "";
    /**
     * Expected to hold a URL with a "/lg/" segment, which getImage swaps to get the other sizes.
     * Without that segment, every size returns the same URL.
     */
    public String image                    = "";
    public String title                    = "";
    public String category                 = "";
    public String subcategory              = "";
    public String description              = "";
    /**
     * Holds all paragraphs in one string, joined by the "[::]" marker that getArticleParts splits
     * on.
     */
    public String article                  = "";
    /**
     * getShareLink uses this as its slug after trimming it, turning spaces into hyphens and
     * dropping "[tag]".
     */
    public String search                   = "";
    public String source                   = "";
    /**
     * getShareLink appends this after an "a" as the last path segment.
     */
    public String hash                     = "";
    public ArrayList<String> images        = new ArrayList<>();
    /**
     * The list can hold a single empty first entry, in which case getVideos clears the whole list
     * on read.
     */
    public ArrayList<String> videos        = new ArrayList<String>();
    public ArrayList<String> tags          = new ArrayList<>();
    public ArrayList<String> simpleComments= new ArrayList<>();
    /**
     * Defaults to the moment of construction. placeholder sets it to null, which writeToParcel
     * encodes as -1 and getDate replaces with the current time.
     */
    public Date date                       = new Date();
    public Boolean valid                   = true;
    /**
     * Starts null, and writeValue keeps null distinct from false, so a parcel round trip preserves
     * the unset state. isRecommended still reports null as false.
     */
    public Boolean recommended             = null;
    public Boolean digested                = false;
    public Boolean notificationSent        = false;
    public Boolean notified                = false;
    public Boolean isArticle               = false;
    public Boolean hasSnippets             = false;
    /**
     * These counts are set independently of the lists. The count getters read these fields, not
     * the list sizes, and treat null as 0.
     */
    public Integer iCount = 0, vCount = 0, scCount = 0;


    /**
     * Leaves id null, so hashCode throws until an id is assigned. Set it before using the item as
     * a key in a hash-based collection.
     */
    public News() {}

    /**
     * Builds an item with id -1 and a null date, keeping every other default. Because getDate
     * substitutes the current time, a placeholder sorts as newer than any past item, and its
     * reported date changes from call to call.
     */
    public static News placeholder() {
        News news = new News();
        news.id = -1L;
        news.date = null;
        return news;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Falls back to the first article part when description is empty, splitting the article twice
     * to get it. For example, description "" and article "Intro[::]Body" give "Intro", and when
     * both are empty the result is "".
     */
    public String getDescription() {
        return !description.isEmpty() ? description : !getArticleParts().isEmpty() ?
             getArticleParts().get(0) : "";
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    /**
     * Trims only leading and trailing whitespace. Inner spaces are kept, and getShareLink turns
     * them into hyphens.
     */
    public String getSearch() {
        return search.trim();
    }

    public Long getId() {
        return id;
    }

    public Integer getVisits() {
        return visits;
    }

    /**
     * The cast truncates after the division. Visits 10 and shares 2 give (int) 6.67 + 2 = 6 + 2 =
     * 8, and a single visit adds nothing, since 1 / 1.5 truncates to 0.
     */
    public Integer getShares() {
        // 1.5 visits = 1 Share
        return ((int) (visits / 1.5)) + shares;
    }

    public String getLink() {
        return link;
    }

    /**
     * Derives each size by string replacement on image, and replace changes every "/lg/"
     * occurrence. For example, ".../lg/a.jpg" gives ".../xs/a.jpg" for THUMB_IMAGE and
     * ".../sm/a.jpg" for SMALL_IMAGE. LARGE_IMAGE returns the original only when
     * DeviceInfo.isModernVersion is true, and the small variant otherwise. Unknown size values
     * fall back to the original, as DEFAULT_IMAGE does.
     */
    public String getImage(int size) {

        switch (size) {
            case DEFAULT_IMAGE: return image;
            case LARGE_IMAGE:
                return DeviceInfo.isModernVersion() ?
                                image : image.replace("/lg/", "/sm/");
            case SMALL_IMAGE:
                return image.replace("/lg/", "/sm/");
            case THUMB_IMAGE:
                return image.replace("/lg/", "/xs/");
            default: return image;
        }
    }

    /**
     * Returns the first video whose URL contains ".mp4" anywhere, so "clip.mp4?x=1" also matches,
     * and null when none does. It reads through getVideos, so it can clear a list whose first
     * entry is empty.
     */
    public String getVideoFile() {
        for(String video : getVideos()) {
            if (video.contains(".mp4")) return video;
        }

        return null;
    }

    /**
     * Splits the article on the literal "[::]", since TEXT_SEPARATOR escapes the brackets for the
     * regex. String.split drops trailing empty strings, but an empty article still yields one
     * empty element, and an article that starts with the separator a leading one, so that element
     * is removed. For example, "a[::]b" gives [a, b], "[::]a" gives [a] and "" gives [].
     */
    public List<String> getArticleParts() {
        List<String> articleParts = new ArrayList<>(Arrays.asList(article.split(TEXT_SEPARATOR)));
        // Only the first element is checked, so "a[::][::]b" still yields [a, "", b] with the
        // empty middle part kept.
        if (!articleParts.isEmpty() && articleParts.get(0).isEmpty()) articleParts.remove(0);
        return articleParts;
    }

    /**
     * Returns the live field, not a copy, so changes made by the caller alter this item.
     * getImages, getVideos and getSimpleComments do the same.
     */
    public List<String> getTags() {
        return tags;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * True when getImagesCount exceeds 1, and that count includes the main image when it is not
     * already in images.
     */
    public boolean isGallery() {
        return getImagesCount() > 1;
    }

    public List<String> getVideos() {
        // Reading the list can change it: when the first entry is empty the whole list is cleared,
        // so both [""] and ["", "b.mp4"] become [].
        if (!videos.isEmpty() && videos.get(0).isEmpty()) videos.clear();
        return videos;
    }

    /**
     * A null date, as on a placeholder or after a parcel carrying -1, gives a fresh Date on each
     * call, so two calls can return different times.
     */
    public Date getDate() {
        return this.date == null ? new Date() : date;
    }

    /**
     * Unlike hasSnippets, this method, isNotified and isDigested return the boxed field unchanged.
     * A null that was assigned directly, passed to setValid or read from a parcel reaches the
     * caller and throws if unboxed.
     */
    public Boolean isValid() {
        return valid;
    }

    public Boolean isArticle() {
        return isArticle;
    }

    public Boolean hasSnippets() {
        // Null counts as false here, in isRecommended and in isNotificationSent, because
        // recommended starts as null and all of them can arrive null from a parcel or the server.
        return hasSnippets != null && hasSnippets;
    }

    public Boolean isRecommended() {
        return recommended != null && recommended;
    }

    public Boolean isNotificationSent() {
        return notificationSent != null && notificationSent;
    }

    public Boolean isNotified() {
        return notified;
    }

    public Boolean isDigested() {
        return digested;
    }

    public String getSource() {
        return source;
    }

    /**
     * Passes the raw source key to Utils.getDisplaySource and returns its result.
     */
    public String getReadableSource() {
        return Utils.getDisplaySource(getSource());
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Adds 1 for the main image when it is missing from images. For example, iCount 2 with the
     * main image absent gives 3, so isGallery is true. A new item with image "" and an empty list
     * gives 0 + 1 = 1.
     */
    public Integer getImagesCount() {
        return (iCount != null ? iCount : 0) + (!images.contains(getImage(DEFAULT_IMAGE)) ? 1 : 0);
    }

    /**
     * A null count, possible after a direct assignment or a parcel, reads as 0 here and in
     * getSimpleCommentsCount.
     */
    public Integer getVideosCount() {
        return vCount != null ? vCount : 0;
    }

    public Integer getSimpleCommentsCount() {
        return scCount != null ? scCount : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof News)) return false;
        News news = (News) obj;
        // Items are the same when their ids are, as in hashCode; two items with the same title
        // are still two items. Throws a NullPointerException when this id is null, as on a freshly
        // constructed item; a placeholder has id -1 and is safe here.
        return this.getId().equals(news.getId());
    }

    /**
     * Hashes only the id so that it agrees with equals, and it carries the same null-id
     * precondition described there.
     */
    @Override
    public int hashCode() {
        return  getId().hashCode();
    }

    public List<String> getSimpleComments() {
        return simpleComments;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Updating News
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public void setNotificationSent(Boolean notificationSent) {
        this.notificationSent = notificationSent;
    }

    /**
     * Clears the text fields and the four lists in place, keeping id, link, image, source,
     * category, subcategory, hash, date, flags and counters. Because the lists are cleared rather
     * than replaced, any list reference obtained earlier from getImages or a similar getter is
     * emptied as well.
     */
    public void resetNewsTextData() {
        this.title          = "";
        this.description    = "";
        this.article        = "";
        this.search         = "";
        this.images.clear();
        this.videos.clear();
        this.tags.clear();
        this.simpleComments.clear();
    }

    /**
     * Builds the message on the calling thread, then does the user lookups and the User.report
     * call on a new thread. Each non-empty message is followed by "; " and the result is trimmed,
     * so ("bad image", "", "typo") gives "bad image; typo;".
     */
    public void report(Activity activity, String... messages) {
        // Read before the thread starts, so the report names the item's id as it was when report
        // was called.
        final Long id = getId();
        StringBuilder sb = new StringBuilder();
        for (String msg : messages) if (!msg.isEmpty()) sb.append(String.format("%s; ", msg));

        String message = sb.toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Labels the report ADMIN for development users and USER otherwise; the report is
                // sent in both cases.
                final String userType = User.getCurrentUser(activity).isDevelopment() ? "ADMIN" : "USER";
                // The format has seven placeholders, filled in order: user type, activity class
                // name, joined message, user unique id, app version code, device model and SDK
                // level.
                User.report(String.valueOf(id), String.format(
                        "%s >>> %s [message: %s] [user: %s] [app version: %s] [device: %s - android %s]",
                        userType,
                        activity.getClass().getSimpleName(),
                        message,
                        SettingsManager.getInstance(activity).getUserUniqueId(),
                        AppInfo.getCurrentVersionCode(activity),
                        DeviceInfo.PhoneInfo.getModel(),
                        DeviceInfo.PhoneInfo.getSdk()));
            }
        }).start();
    }

    /**
     * Builds a URL from a fixed base, the trimmed search with spaces turned into hyphens and
     * "[tag]" removed, and the hash after an "a". For example, search " Big News[tag] " is trimmed
     * to "Big News[tag]", becomes "Big-News[tag]" and then "Big-News". With hash "x9" this gives
     * ".../clanak/Big-News/ax9".
     */
    public String getShareLink() {
        return String.format("%s/clanak/%s/a%s", "http://portal.example",
                getSearch().replace(" ", "-").replace("[tag]", ""), getHash());
    }

    /**
     * Checks the user on the calling thread and returns at once for development users, so only
     * other users' shares reach DataService.share. That call runs on a new thread with the id and
     * the user unique id.
     */
    public void share(final Context context) {
        if (User.getCurrentUser(context).isDevelopment()) return; // ignore admin shares

        // Converted before the thread starts; a null id becomes the text "null".
        final String id = String.valueOf(getId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataService.share(id, SettingsManager.getInstance(context)
                        .getUserUniqueId());
            }
        }).start();
    }

    /**
     * Adds the id to the read list only when it is not already there, so repeated visits store it
     * once. The check and the update run on the calling thread, and the visits counter is not
     * changed.
     */
    public void visit(Context context) {
        String id = String.valueOf(getId());
        if (!SettingsManager.getInstance(context).getReadArticles().contains(id)) {
            SettingsManager.getInstance(context).updateReadArticles(id);
        }
    }

    /**
     * Only development users reach DataService.editNews. The thread holds this same instance, so
     * fields changed after edit returns may be what is sent.
     */
    public void edit(Context context) {
        if (User.getCurrentUser(context).isDevelopment()) {
            final News news = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataService.editNews(news);
                }
            }).start();
        }
    }

    /**
     * Runs only for development users; the send flag is passed through unchanged, together with
     * the id as text.
     */
    public void notification(Context context, final boolean send) {
        if (User.getCurrentUser(context).isDevelopment()) {
            final String id = String.valueOf(getId());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataService.sendNotification(id, send);
                }
            }).start();
        }
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * The field order here must match the Parcel constructor one for one; adding, removing or
     * reordering a field on only one side shifts every later read. Boxed fields use writeValue
     * because it can carry null, which writeInt or writeLong cannot. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(this.id);
        dest.writeString(this.image);
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.category);
        dest.writeString(this.subcategory);
        dest.writeString(this.description);
        dest.writeString(this.article);
        dest.writeString(this.search);
        dest.writeString(this.hash);
        dest.writeStringList(this.images);
        dest.writeStringList(this.videos);
        dest.writeStringList(this.tags);
        dest.writeStringList(this.simpleComments);
        // Encodes a null date as -1, so a real date exactly one millisecond before the epoch would
        // also read back as null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeValue(this.valid);
        dest.writeValue(this.recommended);
        dest.writeValue(this.digested);
        dest.writeValue(this.notificationSent);
        dest.writeValue(this.notified);
        dest.writeValue(this.isArticle);
        dest.writeValue(this.hasSnippets);
        dest.writeValue(this.visits);
        dest.writeValue(this.shares);
        dest.writeValue(this.iCount);
        dest.writeValue(this.vCount);
        dest.writeValue(this.scCount);
    }

    /**
     * Orders by date ascending, taking a null date as the current time. Sorting by this order puts
     * older items first and placeholders after every past-dated item.
     */
    @Override
    public int compareTo(News another) {
        return Long.compare(getDate().getTime(), another.getDate().getTime());
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The lists are replaced with new
     * ones created from the parcel rather than filled in.
     */
    public News(Parcel in) {

        // readValue returns Object, hence the casts; a null written by writeValue comes back as
        // null.
        this.id                 = (Long) in.readValue(Long.class.getClassLoader());
        this.image              = in.readString();
        this.link               = in.readString();
        this.title              = in.readString();
        this.source             = in.readString();
        this.category           = in.readString();
        this.subcategory        = in.readString();
        this.description        = in.readString();
        this.article            = in.readString();
        this.search             = in.readString();
        this.hash               = in.readString();
        this.images             = in.createStringArrayList();
        this.videos             = in.createStringArrayList();
        this.tags               = in.createStringArrayList();
        this.simpleComments     = in.createStringArrayList();
        long tmpDate            = in.readLong();
        // Turns the -1 marker back into a null date, matching what placeholder sets.
        this.date               = tmpDate != -1 ? new Date(tmpDate) : null;
        this.valid              = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.recommended        = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.digested           = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.notificationSent   = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.notified           = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isArticle          = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasSnippets        = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.visits             = (Integer) in.readValue(Integer.class.getClassLoader());
        this.shares             = (Integer) in.readValue(Integer.class.getClassLoader());
        this.iCount             = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vCount             = (Integer) in.readValue(Integer.class.getClassLoader());
        this.scCount            = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild items from a
     * parcel, and newArray lets it allocate typed arrays of items.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) { return new News(source); }
        @Override
        public News[] newArray(int size) { return new News[size]; }
    };

}
