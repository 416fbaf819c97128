package com.biz.dataManagement;

/**
 * An employee offered when booking a meeting. An empty employeeId is the blank placeholder row.
 */
public class PTEmployee {

    private String name = "";
    private String employeeId = "";
    private String employeePic = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeePic() {
        return employeePic;
    }

    public void setEmployeePic(String employeePic) {
        this.employeePic = employeePic;
    }
}
