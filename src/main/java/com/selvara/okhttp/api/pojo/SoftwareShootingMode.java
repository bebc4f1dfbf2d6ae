/*
 * Data holder linking a Software, a ShootingMode and a Company. getCompanyName derives the name
 * from the linked company and returns an empty string when no company is set.
 */
package com.selvara.okhttp.api.pojo;

import com.selvara.okhttp.nanogrid.model.ShootingMode;
import com.selvara.okhttp.nanogrid.model.Software;

/**
 * @ClassName: SoftwareShootingMode
 * @Description: 软件拍摄模式
 */
public class SoftwareShootingMode extends BasePojo {


    private Software software;

    private ShootingMode shootingMode;

    private Company company;


    private String companyName;

    public Software getSoftware() {
        return software;
    }

    public void setSoftware(Software software) {
        try {
            this.software = software;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ShootingMode getShootingMode() {
        return shootingMode;
    }

    public void setShootingMode(ShootingMode shootingMode) {
        try {
            this.shootingMode = shootingMode;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Company getCompany() {
        return company;

    }

    public void setCompany(Company company) {
        this.company = company;
    }


    public String getCompanyName() {

        // With no company set, this returns "" rather than null, so callers can use the result
        // without a null check.
        if (company != null) {
            return company.getName();
        }
        return "";
    }


}
