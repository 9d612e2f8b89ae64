#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) against the stand-in service on loopback, prints the texts
# on the screen it ends on and saves a screenshot of it. Options (see README):
#   --activity CLASS   start this activity instead of the launcher (SplashActivity)
#   --signin EMAIL     sign this address in on the stand-in and store the credentials first
#   --click IDS        click these view ids (comma-separated) in turn; in the showing dialog if any; NAME#N the Nth; back
#   --min-version V    the app version the stand-in asks for (above the app's own: the critical-update dialog)
#   --screenshot FILE  where the PNG goes (default target/screenshot.png)
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
while [ $# -gt 0 ]; do
  case "$1" in
    --activity) args+=("-Dlaunch.activity=$2") ;;
    --signin) args+=("-Dlaunch.signin=$2") ;;
    --click) args+=("-Dlaunch.click=$2") ;;
    --min-version) args+=("-Dlaunch.minversion=$2") ;;
    --screenshot) args+=("-Dlaunch.screenshot=$(realpath -m "$2")") ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift 2
done
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  "${args[@]}" 2>&1 | grep -v '^\[Robolectric\] WARN'
