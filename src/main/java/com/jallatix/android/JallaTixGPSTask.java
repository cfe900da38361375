package com.jallatix.android;

class JallaTixGPSTask extends JallaTixTask {
    JallaTixGPSTask() {
        this.isRate = true;
        // The module overwrites this before registering.
        this.periodTime = 0;
    }

    @Override
    public void run() {
        // Each run only refreshes the shared module's location.
        JallaTixGPSModule.getInstance().updateGPSLocation();
    }
}
