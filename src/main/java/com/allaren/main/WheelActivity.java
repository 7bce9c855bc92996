/*
 * Loads a region tree of provinces, their cities and their districts from a JSON text file on
 * external storage and turns it into name arrays and lookup maps. initProvinceDatas drives the
 * work. First jxText fills the shared buffer sb, after getCode has probed the file's first bytes
 * on a separate stream. Gson then parses the buffer into LangCns or LangEns, chosen by the saved
 * language preference. The parsed provinces fill the protected maps and the starting province,
 * city and district. Last, region codes saved in preferences are mapped back to names in that
 * language.
 */
package com.allaren.main;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.allaren.model.CityLists;
import com.allaren.model.Districts;
import com.allaren.model.LangCns;
import com.allaren.model.LangEns;
import com.allaren.model.Provinces;
import com.allaren.pref.sPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps and current-selection fields are protected, so a subclass calls initProvinceDatas and
 * then reads them.
 */
public class WheelActivity extends Activity {

    /**
     * Province names in file order; stays null until a non-empty file has been parsed.
     */
    protected String[] mProvinceDatas;
    /**
     * Province name to its city names, in file order.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * City name to its district names; cities with the same name in different provinces share one
     * key, so the later province's districts win.
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * District name to that district's code field; a district name seen twice keeps the code read
     * last.
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * Province name to province code, filled while parsing.
     */
    protected Map<String, String> mProvincesDatasMap = new HashMap<String, String>();
    /**
     * City name to city code, for the language shown.
     */
    protected Map<String, String> mCitysMap = new HashMap<String, String>();
    /**
     * Starts null and is set to the first province's name once parsing finds at least one
     * province.
     */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";
    protected String mProvinceCode = "";
    protected String mCityCode = "";
    /**
     * Raw file text: jxText appends to it and initProvinceDatas parses all of it.
     */
    private StringBuffer sb = new StringBuffer();
    private LangCns langCns;
    private LangEns langEns;
    private sPreferences isPreferences;
    // Reads at most 200 lines of the geographic data file into sb
    private void jxText(){
        try {
         // A missing file throws FileNotFoundException, which is an IOException, so the catch
         // below leaves sb empty and initProvinceDatas returns early.
         File urlFile = new File("/sdcard/allaRen/geogInfo.txt");
            InputStream in = new FileInputStream(urlFile);
            // getCode reads the first bytes of this stream and closes it, which is why a second
            // stream is opened to read the text from its start.
            String code = getCode(in);

            InputStream in2 = new FileInputStream(urlFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in2,code));
            String line;
            line = br.readLine();
            int i=0;
            while (line != null) {
                // readLine strips line endings, so a newline is added back after each line.
                sb.append(line + "\n");
                line = br.readLine();
                i++;
                if(i==200)
                break;
            }
            br.close();
        } catch (IOException  e) {
            e.printStackTrace();
        }
    }
    // Looks at the first two bytes for a UTF-8 byte order mark; returns null on read errors
    public String getCode(InputStream is) {
        String value = "UTF-8";
        try {
            BufferedInputStream bin = new BufferedInputStream(is);
            // The two bytes form a big-endian 16-bit value: 0xEF then 0xBB gives (0xEF << 8) +
            // 0xBB = 0xEFBB. On an empty stream each read returns -1, giving (-1 << 8) + -1 =
            // -257, which falls to the default case.
            int p = (bin.read() << 8) + bin.read();
            switch (p) {
                case 0xefbb:
                    value = "UTF-8";
                    break;
                default:
                    break;
            }
            // Closes the caller's stream, so the caller cannot read from it afterwards.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return value;
    }



    /**
     * The steps run in a fixed order: the preferences object must exist before the language and
     * saved codes are read, and the text must be loaded before Gson parses it.
     */
    protected void initProvinceDatas() {
        isPreferences = new sPreferences(this);
        jxText();
        // Without the region file, which the start downloads, there is nothing to parse and
        // mProvinceDatas stays null.
        if (sb.length() == 0) {
            return;
        }
        Gson gson = new Gson();
        List<Provinces> provinceList = new ArrayList<>();
        // i_language defaults to 1 when unset; 1 selects LangCns and any other value selects
        // LangEns, and either way only the first element of the language list is read.
        if(isPreferences.getSp().getInt("i_language",1)==1) {
            langCns = gson.fromJson(sb.toString(), LangCns.class);
            for(int x=0;x<langCns.getLang_cn().get(0).getProvinces().size();x++){
               provinceList.add(langCns.getLang_cn().get(0).getProvinces().get(x));
                // Keyed by name: a province or city name seen twice keeps the code that was put
                // last.
                mProvincesDatasMap.put(provinceList.get(x).getName(), provinceList.get(x).getCode());

                for(int y=0;y<provinceList.get(x).getCities().size();y++){
                    mCitysMap.put(provinceList.get(x).getCities().get(y).getName(), provinceList.get(x).getCities().get(y).getCode());
                }
            }
        }else {
            langEns = gson.fromJson(sb.toString(), LangEns.class);
            for(int x=0;x<langEns.getLang_en().get(0).getProvinces().size();x++){
                provinceList.add(langEns.getLang_en().get(0).getProvinces().get(x));
                mProvincesDatasMap.put(provinceList.get(x).getName(), provinceList.get(x).getCode());
                for(int y=0;y<provinceList.get(x).getCities().size();y++){
                    mCitysMap.put(provinceList.get(x).getCities().get(y).getName(), provinceList.get(x).getCities().get(y).getCode());
                }
            }
        }

        // The first province, its first city and that city's first district become the starting
        // selection, and mCurrentZipCode takes that district's code.
        if (provinceList != null && !provinceList.isEmpty()) {
            mCurrentProviceName = provinceList.get(0).getName();
            List<CityLists> cityList = provinceList.get(0).getCities();
            if (cityList != null && !cityList.isEmpty()) {
                mCurrentCityName = cityList.get(0).getName();
                List<Districts> districtList = cityList.get(0).getDistricts();
                mCurrentDistrictName = districtList.get(0).getName();
                mCurrentZipCode = districtList.get(0).getCode();
            }
        }
        // One pass builds the nested lookups: a province P with cities A and B gives
        // mCitisDatasMap P -> [A, B], and A's district names go into mDistrictDatasMap under A.
        mProvinceDatas = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            mProvinceDatas[i] = provinceList.get(i).getName();
            List<CityLists> cityList1 = provinceList.get(i).getCities();
            String[] cityNames = new String[cityList1.size()];
            for (int j = 0; j < cityList1.size(); j++) {
                cityNames[j] = cityList1.get(j).getName();
                List<Districts> districtList1 = cityList1.get(j).getDistricts();
                String[] distrinctNameArray = new String[districtList1.size()];
                Districts[] distrinctArray = new Districts[districtList1.size()];
                for (int k = 0; k < districtList1.size(); k++) {
                    Districts districtModel = new Districts(districtList1.get(k).getName(), districtList1.get(k).getCode());
                    mZipcodeDatasMap.put(districtList1.get(k).getName(), districtList1.get(k).getCode());
                    distrinctArray[k] = districtModel;
                    distrinctNameArray[k] = districtModel.getName();
                }
                mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
            }
            mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
        }
        // These three loops turn codes saved in preferences back into names in the language just
        // parsed. If no entry has the saved code, updateSp is not called. If several entries have
        // it, the name written last in HashMap iteration order stays.
        for(Map.Entry<String,String> entry:mCitysMap.entrySet()){
            if(entry.getValue().equals(isPreferences.getSp().getString("m_cityCode",""))){
                isPreferences.updateSp("m_cityName",entry.getKey());
            }
        }
        for(Map.Entry<String,String> entry:mProvincesDatasMap.entrySet()){
            if(entry.getValue().equals(isPreferences.getSp().getString("m_provinceCode",""))){
                isPreferences.updateSp("m_provinceName",entry.getKey());
            }
        }
        for(Map.Entry<String,String> entry:mZipcodeDatasMap.entrySet()){
            if(entry.getValue().equals(isPreferences.getSp().getString("m_districtCode",""))){
                isPreferences.updateSp("m_districtName",entry.getKey());
            }
        }
        // Logs the three saved names joined with no separator.
        Log.i("qwert",isPreferences.getSp().getString("m_provinceName","") +
                isPreferences.getSp().getString("m_cityName","")+
                isPreferences.getSp().getString("m_districtName",""));
    }
}
